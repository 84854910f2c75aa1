// Stands in for the host server's string resources: it reads the resource bundles on the class path.
package com.matrixone.apps.domain.util;

import java.util.Locale;
import java.util.ResourceBundle;

import matrix.db.Context;

public class EnoviaResourceBundle
{
	public static String getProperty(Context context, String sBundle, Locale locale, String sKey)
	{
		return (ResourceBundle.getBundle(sBundle, locale).getString(sKey));
	}
}
