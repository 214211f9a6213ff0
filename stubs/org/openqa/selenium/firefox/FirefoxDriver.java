// Stand-in for Selenium's Firefox driver, whose geckodriver cannot be had here: it starts
// Debian's Chromium headless through /usr/bin/chromedriver instead.
package org.openqa.selenium.firefox;

import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

public class FirefoxDriver extends ChromeDriver {

	static {
		System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");
	}

	public FirefoxDriver() {
		super(new ChromeOptions().addArguments("--headless", "--no-sandbox"));
	}
}
