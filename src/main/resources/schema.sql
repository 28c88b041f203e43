-- base: sign-ups, sign forms, check-ins, calendar, config, content, category, file servers, experience, qrcodes, abilities
CREATE TABLE IF NOT EXISTS `sign` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  `member_id` VARCHAR(32) DEFAULT NULL,
  `source_id` VARCHAR(32) DEFAULT NULL,
  `source_type` INT DEFAULT NULL,
  `status` INT DEFAULT NULL,
  `data_id` VARCHAR(32) DEFAULT NULL,
  `checkin_setting_id` VARCHAR(32) DEFAULT NULL,
  `sign_time` DATETIME DEFAULT NULL,
  `first_checkin_time` DATETIME DEFAULT NULL,
  `unsign_time` DATETIME DEFAULT NULL,
  `is_pay` TINYINT(1) DEFAULT 0,
  `is_audit` TINYINT(1) DEFAULT 0,
  `audit_by` VARCHAR(32) DEFAULT NULL,
  `audit_time` DATETIME DEFAULT NULL,
  `price` INT DEFAULT 0,
  `pay_amount` INT DEFAULT 0,
  `amount` INT DEFAULT 0,
  `pay_point` INT DEFAULT 0,
  `pay_time` DATETIME DEFAULT NULL,
  `num` INT DEFAULT 1,
  `one_sign_many_num` INT DEFAULT NULL,
  `share_member_id` VARCHAR(32) DEFAULT NULL,
  `share_code` VARCHAR(64) DEFAULT NULL,
  `channel_code_id` VARCHAR(32) DEFAULT NULL,
  `channel_id` VARCHAR(32) DEFAULT NULL,
  `channel` VARCHAR(128) DEFAULT NULL,
  `sub_channel` VARCHAR(128) DEFAULT NULL,
  `sharer_name` VARCHAR(128) DEFAULT NULL,
  `sharer_id` VARCHAR(32) DEFAULT NULL,
  `distributer_id` VARCHAR(32) DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_sign_source` (`source_id`, `status`),
  KEY `idx_sign_member` (`member_id`),
  KEY `idx_sign_data` (`data_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `sign_data` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  `data_id` VARCHAR(32) DEFAULT NULL,
  `member_id` VARCHAR(32) DEFAULT NULL,
  `source_id` VARCHAR(32) DEFAULT NULL,
  `source_type` INT DEFAULT NULL,
  `setting_id` VARCHAR(32) DEFAULT NULL,
  `name` VARCHAR(128) DEFAULT NULL,
  `value` TEXT,
  `type` INT DEFAULT NULL,
  `is_show` TINYINT(1) DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_sign_data_data` (`data_id`),
  KEY `idx_sign_data_setting` (`setting_id`),
  KEY `idx_sign_data_source` (`source_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `sign_data_setting` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  `source_id` VARCHAR(32) DEFAULT NULL,
  `source_type` INT DEFAULT NULL,
  `name` VARCHAR(128) DEFAULT NULL,
  `field_name` VARCHAR(64) DEFAULT NULL,
  `type` INT DEFAULT NULL,
  `is_required` TINYINT(1) DEFAULT 0,
  `is_show` TINYINT(1) DEFAULT 1,
  `is_sign_show` TINYINT(1) DEFAULT 1,
  `sort` INT DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_sign_data_setting_source` (`source_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `checkin` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  `member_id` VARCHAR(32) DEFAULT NULL,
  `proxy_member_id` VARCHAR(32) DEFAULT NULL,
  `source_id` VARCHAR(32) DEFAULT NULL,
  `source_type` INT DEFAULT NULL,
  `check_way` INT DEFAULT NULL,
  `checkin_setting_id` VARCHAR(32) DEFAULT NULL,
  `checkin_time` DATETIME DEFAULT NULL,
  `is_late` TINYINT(1) DEFAULT 0,
  `sign_id` VARCHAR(32) DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_checkin_setting` (`checkin_setting_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `checkin_setting` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  `source_id` VARCHAR(32) DEFAULT NULL,
  `source_type` INT DEFAULT NULL,
  `checkin_start_time` DATETIME DEFAULT NULL,
  `checkin_late_time` DATETIME DEFAULT NULL,
  `checkin_end_time` DATETIME DEFAULT NULL,
  `checkin_qrcode_url` VARCHAR(512) DEFAULT NULL,
  `is_checkin_code` TINYINT(1) DEFAULT 0,
  `checkin_code` VARCHAR(64) DEFAULT NULL,
  `is_enable_airborne` TINYINT(1) DEFAULT 0,
  `is_enable_sms_verify` TINYINT(1) DEFAULT 0,
  `is_enable_sudden` TINYINT(1) DEFAULT 0,
  `is_require_self_checkin` TINYINT(1) DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_checkin_setting_source` (`source_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `calendar_event` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  `source_id` VARCHAR(32) DEFAULT NULL,
  `source_type` INT DEFAULT NULL,
  `title` VARCHAR(128) DEFAULT NULL,
  `info` TEXT,
  `place` VARCHAR(256) DEFAULT NULL,
  `address` VARCHAR(512) DEFAULT NULL,
  `start_time` DATETIME DEFAULT NULL,
  `end_time` DATETIME DEFAULT NULL,
  `remaind_title` VARCHAR(256) DEFAULT NULL,
  `remaind_info` TEXT,
  PRIMARY KEY (`id`),
  KEY `idx_calendar_event_source` (`source_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `config` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `key` VARCHAR(64) NOT NULL,
  `value` TEXT,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_config_app_key` (`app_id`, `key`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `content` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  `content` MEDIUMTEXT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `category` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  `name` VARCHAR(64) DEFAULT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `file_server` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  `secret_id` VARCHAR(128) DEFAULT NULL,
  `secret_key` VARCHAR(128) DEFAULT NULL,
  `region` VARCHAR(64) DEFAULT NULL,
  `bucket` VARCHAR(128) DEFAULT NULL,
  `host` VARCHAR(256) DEFAULT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `level_experience` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  `member_id` VARCHAR(32) DEFAULT NULL,
  `type` INT DEFAULT NULL,
  `source` VARCHAR(64) DEFAULT NULL,
  `from_id` VARCHAR(80) DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_level_experience_member` (`member_id`, `source`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `wechat_qrcode` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  `obj_id` VARCHAR(32) DEFAULT NULL,
  `obj_type` INT DEFAULT NULL,
  `scene_id` INT DEFAULT NULL,
  `img_url` VARCHAR(512) DEFAULT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `app_ability` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  `code` VARCHAR(64) DEFAULT NULL,
  `is_open` TINYINT(1) DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_app_ability` (`app_id`, `code`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- member
CREATE TABLE IF NOT EXISTS `member` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `name` VARCHAR(64) DEFAULT NULL,
  `appellation` VARCHAR(64) DEFAULT NULL,
  `mobile_phone_number` VARCHAR(32) DEFAULT NULL,
  `head_image` VARCHAR(512) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_member_mobile` (`app_id`, `mobile_phone_number`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `member_account` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `member_id` VARCHAR(32) DEFAULT NULL,
  `username` VARCHAR(128) DEFAULT NULL,
  `service_type` INT DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_member_account_member` (`member_id`, `service_type`),
  KEY `idx_member_account_username` (`username`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `member_data` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `company` VARCHAR(128) DEFAULT NULL,
  `position` VARCHAR(128) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `member_calendar_event` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `member_id` VARCHAR(32) DEFAULT NULL,
  `calendar_event_id` VARCHAR(32) DEFAULT NULL,
  `remaind_time` DATETIME DEFAULT NULL,
  `is_enable_sms_remind` TINYINT(1) DEFAULT NULL,
  `is_enable_wx_remind` TINYINT(1) DEFAULT NULL,
  `is_enable_wx_template_remind` TINYINT(1) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_member_calendar_event` (`calendar_event_id`, `member_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `app_manager` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `open_id` VARCHAR(128) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_app_manager_app` (`app_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- scope: all / activity / category; scope_id: the activity id or category id
CREATE TABLE IF NOT EXISTS `coupon` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `member_id` VARCHAR(32) DEFAULT NULL,
  `amount` INT DEFAULT 0,
  `scope` VARCHAR(16) DEFAULT 'all',
  `scope_id` VARCHAR(32) DEFAULT NULL,
  `is_used` TINYINT(1) DEFAULT 0,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_coupon_member` (`member_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- points ledger: income positive, consume and deduct negative; balance = SUM(amount) of a user
CREATE TABLE IF NOT EXISTS `points_flow` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `user_id` VARCHAR(32) DEFAULT NULL,
  `amount` INT DEFAULT 0,
  `detail` VARCHAR(255) DEFAULT NULL,
  `type` VARCHAR(16) DEFAULT NULL,
  `business_id` VARCHAR(32) DEFAULT NULL,
  `business_type` VARCHAR(32) DEFAULT NULL,
  `refund_amount` INT DEFAULT 0,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_points_flow_user` (`user_id`),
  KEY `idx_points_flow_business` (`business_id`, `business_type`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- share
CREATE TABLE IF NOT EXISTS `sharer` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `name` VARCHAR(64) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `share_open_id_chain` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `open_id` VARCHAR(128) DEFAULT NULL,
  `upper_open_id` VARCHAR(128) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_share_open_id_chain` (`open_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- channel
CREATE TABLE IF NOT EXISTS `channel` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `channel_name` VARCHAR(64) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_channel_app` (`app_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `channel_code` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `channel_id` VARCHAR(32) DEFAULT NULL,
  `code` VARCHAR(64) DEFAULT NULL,
  `name` VARCHAR(64) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_channel_code_code` (`code`, `app_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- distribute
CREATE TABLE IF NOT EXISTS `distributer` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `member_id` VARCHAR(32) DEFAULT NULL,
  `status` VARCHAR(16) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_distributer_member` (`member_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- each sign payment published to ActivitySignPaySubscriber, marked refunded on subscribeActivitySignRefund
CREATE TABLE IF NOT EXISTS `distribute_sign_pay_record` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `sign_id` VARCHAR(32) DEFAULT NULL,
  `member_id` VARCHAR(32) DEFAULT NULL,
  `pay_amount` INT DEFAULT 0,
  `activity_amount` INT DEFAULT 0,
  `distributer_commission` INT DEFAULT NULL,
  `sharer_commission` INT DEFAULT NULL,
  `sharer_score` INT DEFAULT NULL,
  `commission_need_audit` TINYINT(1) DEFAULT NULL,
  `activity_title` VARCHAR(128) DEFAULT NULL,
  `activity_image` VARCHAR(512) DEFAULT NULL,
  `is_refunded` TINYINT(1) DEFAULT 0,
  `refund_time` DATETIME DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_distribute_sign_pay_record_sign` (`sign_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- wx / wechat / wxpay

CREATE TABLE IF NOT EXISTS `wx_app` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL COMMENT '应用id，0 为平台',
  `service_type` INT DEFAULT NULL COMMENT '1 公众号, 2 小程序',
  `wx_app_id` VARCHAR(64) DEFAULT NULL COMMENT '微信 appid',
  `secret` VARCHAR(128) DEFAULT NULL COMMENT '微信 appsecret',
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_wx_app_app_id` (`app_id`, `service_type`),
  KEY `idx_wx_app_wx_app_id` (`wx_app_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='应用绑定的微信公众号/小程序';

CREATE TABLE IF NOT EXISTS `wx_msg_template` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `type` VARCHAR(64) DEFAULT NULL COMMENT '用途编码，如 USER_SIGN_MANAGER_NOTIFICATION',
  `service_type` INT DEFAULT NULL COMMENT '1 公众号模板消息, 2 小程序订阅消息',
  `template_id` VARCHAR(128) DEFAULT NULL COMMENT '微信模板id',
  `data` TEXT COMMENT 'JSON 对象：字段名 -> 内容，内容可含 {占位符}',
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_wx_msg_template_type` (`app_id`, `type`, `service_type`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='微信消息模板';

CREATE TABLE IF NOT EXISTS `pay` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `order_id` VARCHAR(32) DEFAULT NULL COMMENT '订单id，活动报名为报名id',
  `order_type` INT DEFAULT 0,
  `order_title` VARCHAR(64) DEFAULT NULL,
  `member_id` VARCHAR(32) DEFAULT NULL,
  `amount` INT DEFAULT 0 COMMENT '分或积分',
  `currency` INT DEFAULT NULL COMMENT '1 CNY, 2 TKT 优惠券, 3 SCR 积分',
  `currency_message` VARCHAR(64) DEFAULT NULL COMMENT '优惠券id / 退款单号',
  `cash` TINYINT(1) DEFAULT 0,
  `channel` VARCHAR(32) DEFAULT NULL,
  `way` VARCHAR(16) DEFAULT NULL COMMENT 'online / offline / point',
  `scene` VARCHAR(16) DEFAULT NULL COMMENT 'trade / refund',
  `status` VARCHAR(16) DEFAULT NULL COMMENT 'success / fail',
  `merchant_id` VARCHAR(32) DEFAULT NULL,
  `merchant_type` INT DEFAULT 0,
  `out_trade_no` VARCHAR(255) DEFAULT NULL,
  `out_notify_time` DATETIME DEFAULT NULL,
  `refund_reference_pay_id` VARCHAR(32) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_pay_order_id` (`order_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='支付/退款记录';

CREATE TABLE IF NOT EXISTS `wxpay_config` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `merchant_id` VARCHAR(32) DEFAULT NULL COMMENT '商户号',
  `merchant_type` INT DEFAULT NULL COMMENT '1 公众号, 2 小程序',
  `mch_app_id` VARCHAR(64) DEFAULT NULL COMMENT '商户绑定的微信 appid',
  `mch_key` VARCHAR(64) DEFAULT NULL,
  `cert_path` VARCHAR(255) DEFAULT NULL COMMENT '相对于 wechat.pay.p12file',
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_wxpay_config_app_id` (`app_id`, `merchant_id`, `merchant_type`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='微信支付商户配置';

-- activity
CREATE TABLE IF NOT EXISTS `activity` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  `create_by` VARCHAR(32) DEFAULT NULL,
  `category_id` VARCHAR(32) DEFAULT NULL,
  `type` INT DEFAULT NULL,
  `status` INT DEFAULT 0,
  `seq_num` INT DEFAULT 0,
  `is_release` TINYINT(1) DEFAULT 0,
  `title` VARCHAR(64) DEFAULT NULL,
  `icon_url` VARCHAR(512) DEFAULT NULL,
  `info` TEXT,
  `content_id` VARCHAR(32) DEFAULT NULL,
  `sponsor` VARCHAR(128) DEFAULT NULL,
  `organizer` VARCHAR(128) DEFAULT NULL,
  `city` VARCHAR(64) DEFAULT NULL,
  `place` VARCHAR(256) DEFAULT NULL,
  `address` VARCHAR(512) DEFAULT NULL,
  `start_time` DATETIME DEFAULT NULL,
  `end_time` DATETIME DEFAULT NULL,
  `is_enable_comment` TINYINT(1) DEFAULT 0,
  `is_enable_comment_audit` TINYINT(1) DEFAULT 0,
  `is_enable_fee` TINYINT(1) DEFAULT 0,
  `pay_way` VARCHAR(16) DEFAULT NULL,
  `is_enable_checkin` TINYINT(1) DEFAULT 0,
  `is_enable_checkin_refund` TINYINT(1) DEFAULT 0,
  `is_enable_alone_item` TINYINT(1) DEFAULT 0,
  `coupon_rule_id` VARCHAR(32) DEFAULT NULL,
  `is_show_base` TINYINT(1) DEFAULT 0,
  `visit_quantity` INT DEFAULT 0,
  `show_style` INT DEFAULT NULL,
  `is_one_sign_many` TINYINT(1) DEFAULT 0,
  `one_sign_many_max_num` INT DEFAULT 0,
  `is_special_question` TINYINT(1) DEFAULT 0,
  `show_member_vip` TINYINT(1) DEFAULT 0,
  `enable_share_poster_background` TINYINT(1) DEFAULT 0,
  `share_poster_background` VARCHAR(256) DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_activity_app` (`app_id`, `is_deleted`, `is_release`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `activity_fee` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `activity_id` VARCHAR(32) DEFAULT NULL,
  `activity_item_id` VARCHAR(32) DEFAULT NULL,
  `price` INT DEFAULT 0,
  `point` INT DEFAULT 0,
  `vip_price` INT DEFAULT NULL,
  `promotion_price` INT DEFAULT NULL,
  `is_promotion` TINYINT(1) DEFAULT 0,
  `promotion_start_time` DATETIME DEFAULT NULL,
  `promotion_end_time` DATETIME DEFAULT NULL,
  `combo_pay_policy` VARCHAR(16) DEFAULT NULL,
  `distributer_commission` INT DEFAULT 0,
  `distributer_commission_need_audit` TINYINT(1) DEFAULT 0,
  `sharer_commission` INT DEFAULT 0,
  `sharer_commission_need_audit` TINYINT(1) DEFAULT 0,
  `sharer_point` INT DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_activity_fee_activity` (`activity_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `activity_item` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `activity_id` VARCHAR(32) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `title` VARCHAR(128) DEFAULT NULL,
  `info` TEXT,
  `place` VARCHAR(256) DEFAULT NULL,
  `address` VARCHAR(512) DEFAULT NULL,
  `start_time` DATETIME DEFAULT NULL,
  `end_time` DATETIME DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_activity_item_activity` (`activity_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `activity_point_setting` (
  `id` VARCHAR(32) NOT NULL,
  `activity_id` VARCHAR(32) DEFAULT NULL,
  `sign_point` INT DEFAULT 0,
  `checkin_point` INT DEFAULT 0,
  `share_point` INT DEFAULT 0,
  `max_share_point` INT DEFAULT 0,
  `max_share_point_per_day` INT DEFAULT 0,
  `invite_sign_point` INT DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_activity_point_setting_activity` (`activity_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `activity_sign_file` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `update_time` DATETIME DEFAULT NULL,
  `is_deleted` TINYINT(1) DEFAULT 0,
  `activity_id` VARCHAR(32) DEFAULT NULL,
  `local_path` VARCHAR(1024) DEFAULT NULL,
  `cos_path` VARCHAR(1024) DEFAULT NULL,
  `remove_local_path` TINYINT(1) DEFAULT 0,
  `remove_local_path_time` DATETIME DEFAULT NULL,
  `remove_cos_path` TINYINT(1) DEFAULT 0,
  `remove_cos_path_time` DATETIME DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_activity_sign_file_activity` (`activity_id`, `create_time`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `activity_sign_file_config` (
  `id` VARCHAR(32) NOT NULL,
  `server_id` VARCHAR(64) DEFAULT NULL,
  `temp_file_path` VARCHAR(1024) DEFAULT NULL,
  `cos_storation_duration_minutes` INT DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_activity_sign_file_config_server` (`server_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `activity_sign_file_download_task` (
  `id` VARCHAR(32) NOT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `activity_id` VARCHAR(32) DEFAULT NULL,
  `finish_time` DATETIME DEFAULT NULL,
  `status` VARCHAR(16) DEFAULT NULL,
  `server_id` VARCHAR(64) DEFAULT NULL,
  `zip_url` VARCHAR(1024) DEFAULT NULL,
  `size` BIGINT DEFAULT NULL,
  `dir_path` VARCHAR(1024) DEFAULT NULL,
  `storation_duration_minutes` INT DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_activity_sign_file_download_task_activity` (`activity_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `activity_sign_file_download_task_unit` (
  `id` VARCHAR(32) NOT NULL,
  `task_id` VARCHAR(32) DEFAULT NULL,
  `name` VARCHAR(128) DEFAULT NULL,
  `url` VARCHAR(1024) DEFAULT NULL,
  `dir` VARCHAR(1024) DEFAULT NULL,
  `file_name` VARCHAR(256) DEFAULT NULL,
  `status` VARCHAR(16) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `finish_time` DATETIME DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_activity_sign_file_download_task_unit_task` (`task_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `activity_sign_setting` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `activity_id` VARCHAR(32) DEFAULT NULL,
  `activity_item_id` VARCHAR(32) DEFAULT NULL,
  `vip_level` INT DEFAULT NULL,
  `is_need_subscribe` TINYINT(1) DEFAULT 0,
  `is_enable_audit` TINYINT(1) DEFAULT 0,
  `sign_start_time` DATETIME DEFAULT NULL,
  `sign_end_time` DATETIME DEFAULT NULL,
  `max_num` INT DEFAULT 0,
  `single_num` INT DEFAULT 0,
  `pre_sign_num` INT DEFAULT 0,
  `sign_num` INT DEFAULT 0,
  `sign_vitality_score` INT DEFAULT NULL,
  `is_enable_unsign` TINYINT(1) DEFAULT 0,
  `unsign_end_time` DATETIME DEFAULT NULL,
  `ahead_time` INT DEFAULT NULL,
  `remaind_time` DATETIME DEFAULT NULL,
  `sign_msg` VARCHAR(1024) DEFAULT NULL,
  `audit_pass_msg` VARCHAR(1024) DEFAULT NULL,
  `audit_not_pass_msg` VARCHAR(1024) DEFAULT NULL,
  `is_enable_remind_msg` TINYINT(1) DEFAULT 0,
  `is_enable_remind_start` TINYINT(1) DEFAULT 0,
  `is_enable_sms_remind` TINYINT(1) DEFAULT 0,
  `is_enable_wx_remind` TINYINT(1) DEFAULT 0,
  `is_enable_wx_template_remind` TINYINT(1) DEFAULT 0,
  `is_enable_sms_verify` TINYINT(1) DEFAULT 0,
  `is_show_sign_members` TINYINT(1) DEFAULT 0,
  `remaind_title` VARCHAR(128) DEFAULT NULL,
  `remaind_info` VARCHAR(1024) DEFAULT NULL,
  `is_enable_sign_show` TINYINT(1) DEFAULT 0,
  `is_enable_to_audit_show` TINYINT(1) DEFAULT 0,
  `is_enable_unpaid_show` TINYINT(1) DEFAULT 0,
  `sign_scope` VARCHAR(16) DEFAULT NULL,
  `sign_tips` VARCHAR(1024) DEFAULT NULL,
  `audit_after_pay` TINYINT(1) DEFAULT 0,
  `pay_after_audit` TINYINT(1) DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_activity_sign_setting_activity` (`activity_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `activity_tag` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `create_time` DATETIME DEFAULT NULL,
  `activity_id` VARCHAR(32) DEFAULT NULL,
  `tag_id` VARCHAR(32) DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_activity_tag_activity` (`activity_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `tag` (
  `id` VARCHAR(32) NOT NULL,
  `app_id` VARCHAR(32) DEFAULT NULL,
  `name` VARCHAR(64) DEFAULT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
