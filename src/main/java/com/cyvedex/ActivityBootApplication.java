/*
 * Starts the Spring Boot application with asynchronous and scheduled task support, and registers
 * as MyBatis mappers only interfaces under com.cyvedex annotated with MyBatisJpaMapper.
 */
package com.cyvedex;

import com.simple.mybatis.MyBatisJpaMapper;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableAsync
@EnableScheduling
@SpringBootApplication
@MapperScan(basePackages = "com.cyvedex", annotationClass = MyBatisJpaMapper.class)
public class ActivityBootApplication {

	public static void main(String[] args) {
		SpringApplication.run(ActivityBootApplication.class, args);
	}
}
