/*
 * Holds the Application handed to initConfig and lazily builds two shared typefaces from a font
 * asset; initConfig has to run before either font getter, which reads the assets through it.
 */
package com.tormevex.etool;

import android.app.Application;
import android.graphics.Typeface;

/**
 * Keeps the host application for the library code, and the fonts it shares.
 */
public class EToolApplication {

	private static Application application;

	private static Typeface robotTypeFace;

	private static Typeface robotBoldTypeFace;

	public static void initConfig(Application app) {
		application = app;
	}

	public static Application getInstance() {
		return application;
	}

	public static Typeface getRobotTypeFace() {
		if (robotTypeFace == null) {
			robotTypeFace = Typeface.createFromAsset(application.getAssets(), "fonts/Roboto-Light.ttf");
		}
		return robotTypeFace;
	}

	public static Typeface getTypeFaceRobotBold() {
		if (robotBoldTypeFace == null) {
			// The bold face is derived from the light one, so that one is loaded first if needed.
			robotBoldTypeFace = Typeface.create(getRobotTypeFace(), Typeface.BOLD);
		}
		return robotBoldTypeFace;
	}
}
