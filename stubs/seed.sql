-- Seed data for runs against the stand-ins (loaded by start.sh): rows an app's administrator would configure.
-- base: platform file server (COS stand-in on 127.0.0.1:18092; credentials are dummies the stand-in ignores)
INSERT IGNORE INTO `file_server` (`id`, `app_id`, `create_time`, `update_time`, `is_deleted`, `secret_id`, `secret_key`, `region`, `bucket`, `host`)
VALUES ('1', '0', NOW(), NOW(), 0, 'stub-secret-id', 'stub-secret-key', 'ap-guangzhou', 'activity-1250000000', 'http://127.0.0.1:18092');
-- base: list order of app1's activities (ActivityOderTypeEnum: 1 = SORT, 2 = DEFAULT, 3 = CREATE_TIME)
INSERT IGNORE INTO `config` (`id`, `app_id`, `key`, `value`) VALUES ('cfg-app1-order', 'app1', 'activity_order_type', '1');
-- base: platform default sign-up tips (SignService.getSignTips when a sign setting has none)
INSERT IGNORE INTO `config` (`id`, `app_id`, `key`, `value`) VALUES ('cfg-0-sign-tips', '0', 'activity_sign_tips', '报名成功后请准时参加活动，如需取消请在取消截止时间前操作。');
-- base: abilities opened for app1 (points for sign-up, check-in and share; commission records for free sign-ups)
INSERT IGNORE INTO `app_ability` (`id`, `app_id`, `create_time`, `update_time`, `is_deleted`, `code`, `is_open`) VALUES
('ab-app1-score-sign', 'app1', NOW(), NOW(), 0, 'score-activity-sign', 1),
('ab-app1-score-checkin', 'app1', NOW(), NOW(), 0, 'score-activity-checkin', 1),
('ab-app1-score-share', 'app1', NOW(), NOW(), 0, 'score-activity-share', 1),
('ab-app1-free-commission', 'app1', NOW(), NOW(), 0, 'share-activity-free-commission', 1);

-- member module seed (demo app 'app1')
-- manager of app1 who gets the template messages (openId known to the WeChat stand-in)
INSERT IGNORE INTO `app_manager` (`id`, `app_id`, `open_id`, `create_time`, `update_time`, `is_deleted`)
VALUES ('appmanager1', 'app1', 'openid-manager1', NOW(), NOW(), 0);

-- demo member of app1 (the member a sign-in session points at) with its mini-program and official-account accounts
INSERT IGNORE INTO `member` (`id`, `app_id`, `name`, `appellation`, `mobile_phone_number`, `head_image`, `create_time`, `update_time`, `is_deleted`)
VALUES ('member1', 'app1', '张三', '小张', '13800138000', '/head/member1.png', NOW(), NOW(), 0);
INSERT IGNORE INTO `member_account` (`id`, `app_id`, `member_id`, `username`, `service_type`, `create_time`, `update_time`, `is_deleted`)
VALUES ('memberaccount1', 'app1', 'member1', 'openid-member1', 2, NOW(), NOW(), 0),
       ('memberaccount2', 'app1', 'member1', 'openid-member1-mp', 1, NOW(), NOW(), 0);

-- wx: apps and templates pointing at the WeChat API stand-in (it issues tokens for any appid/secret)
INSERT IGNORE INTO `wx_app` (`id`, `app_id`, `service_type`, `wx_app_id`, `secret`, `create_time`, `update_time`, `is_deleted`) VALUES
  ('wxapp0000000000000000000platform', '0',    1, 'wxstubplatformservice', 'stub-secret-platform', NOW(), NOW(), 0),
  ('wxapp0000000000000000app1service', 'app1', 1, 'wxstubapp1service',     'stub-secret-app1',     NOW(), NOW(), 0),
  ('wxapp0000000000000000app1program', 'app1', 2, 'wxstubapp1program',     'stub-secret-app1-mp',  NOW(), NOW(), 0);

-- manager notifications (official-account template messages of the platform app '0'); {x} are filled by ActivityNotification
INSERT IGNORE INTO `wx_msg_template` (`id`, `app_id`, `type`, `service_type`, `template_id`, `data`, `create_time`, `update_time`, `is_deleted`) VALUES
  ('wxtpl0000000000000000000usersign', '0', 'USER_SIGN_MANAGER_NOTIFICATION', 1, 'stub_tpl_user_sign',
   '{"first":"有用户报名了活动「{activity}」","keyword1":"{name}","keyword2":"{mobile}","keyword3":"{arriveTime}","keyword4":"{signTime}","remark":"请及时查看报名信息"}',
   NOW(), NOW(), 0),
  ('wxtpl0000000000000000usercheckin', '0', 'USER_CHECKIN_MANAGER_NOTIFICATION', 1, 'stub_tpl_user_checkin',
   '{"first":"活动「{activityTitle}」有用户签到","keyword1":"{content}","keyword2":"{time}","remark":""}',
   NOW(), NOW(), 0),
-- sign-up result subscribe message of app1's mini program (WxMsgTemplateSender looks the template id up by its code)
  ('wxtpl0000000000000app1signresult', 'app1', 'baomingjieguotongzhi', 2, 'stub_tpl_sign_result', '{}', NOW(), NOW(), 0),
-- activity reminder subscribe message of app1's mini program (activity AsyncTask, code huodongtixing)
  ('wxtpl0000000000app1huodongtixing', 'app1', 'huodongtixing', 2, 'stub_tpl_activity_remind', '{}', NOW(), NOW(), 0);

-- wxpay: app1's merchant (wechat.pay.merchantId), one row per merchant type (1 official account, 2 mini program)
INSERT IGNORE INTO `wxpay_config` (`id`, `app_id`, `merchant_id`, `merchant_type`, `mch_app_id`, `mch_key`, `cert_path`, `create_time`, `update_time`, `is_deleted`) VALUES
  ('wxpaycfg0000000000000app1service', 'app1', '1900000109', 1, 'wxstubapp1service', 'stub-mch-key', 'apiclient_cert.p12', NOW(), NOW(), 0),
  ('wxpaycfg0000000000000app1program', 'app1', '1900000109', 2, 'wxstubapp1program', 'stub-mch-key', 'apiclient_cert.p12', NOW(), NOW(), 0);

-- activity: sign-file zip settings for server.id 'local' (temp folder relative to the working directory)
INSERT IGNORE INTO `activity_sign_file_config` (`id`, `server_id`, `temp_file_path`, `cos_storation_duration_minutes`)
VALUES ('1', 'local', 'sign-file-tmp', 1440);
