/*
 * Starts the Spring Boot application and scans for components across the whole com.lc.ibps package
 * tree.
 */
package com.lc.ibps.bpmn;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication(scanBasePackages = "com.lc.ibps")
public class BpmnApplication {
	public static void main(String[] args) {
		SpringApplication.run(BpmnApplication.class, args);
	}
}
