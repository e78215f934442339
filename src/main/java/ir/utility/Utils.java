package ir.utility;

import android.content.Context;
import android.content.res.XmlResourceParser;

import ir.raltatro.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Utils {

	/**
	 * Player time text: "m:ss", or "h:mm:ss" from one hour on.
	 */
	public static String milliSecondsToTimer(long milliseconds) {
		int hours = (int) (milliseconds / (1000 * 60 * 60));
		int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
		int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
		if (hours > 0)
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		return String.format("%d:%02d", minutes, seconds);
	}

	/**
	 * Share of the played time, in whole percent, for the seek bar.
	 */
	public static int getProgressPercentage(long currentDuration, long totalDuration) {
		if (totalDuration <= 0)
			return 0;
		return (int) (currentDuration * 100 / totalDuration);
	}

	/**
	 * Password of an audio package, read from the package table in res/xml/zip_refrence.xml:
	 * each &lt;package name="..." password="..."/&gt; element. Returns "" when the package is not listed.
	 */
	public static String GetZipPassword(Context context, String pkgName) throws XmlPullParserException {
		XmlResourceParser parser = context.getResources().getXml(R.xml.zip_refrence);
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "package".equals(parser.getName())
						&& pkgName.equals(parser.getAttributeValue(null, "name")))
					return parser.getAttributeValue(null, "password");
			}
		} catch (IOException e) {
			throw new XmlPullParserException(e.toString());
		} finally {
			parser.close();
		}
		return "";
	}
}
