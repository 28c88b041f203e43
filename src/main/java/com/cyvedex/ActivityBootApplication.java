package com.cyvedex;

public class ActivityBootApplication {

	public static void main(String[] args) {
	}
}
