/*
 * Keeps one process-wide set of bundled font typefaces, keyed by their raw resource ids. The
 * constructor registers five entries with null typefaces and then starts a background task. For
 * each entry, the task reuses or copies the raw resource into a file in the app's files directory
 * and builds a Typeface from that file. The getters read the shared entries, so each returns null
 * until the task has set that font, or if copying or loading it failed.
 */
package com.lorvivel.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.lorvivel.standalonesdk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontManager {
	/**
	 * Created lazily by getInstance, and the first caller's context is stored in every entry.
	 */
	private static FontManager instance;
	/**
	 * Filled only in the constructor, before the task starts, so the task iterates a map that is
	 * no longer being written.
	 */
	private HashMap<Integer, FontEntry> fontsByResId = new HashMap<Integer, FontEntry>();

	private final String aileronLightFileName = "lorvivel_sdk_aileron_light.otf";
	private final String aileronThinFileName = "lorvivel_sdk_aileron_thin.otf";
	private final String robotoLightFileName = "lorvivel_sdk_roboto_light.ttf";
	private final String robotoMediumFileName = "lorvivel_sdk_roboto_medium.ttf";
	private final String robotoRegularFileName = "lorvivel_sdk_roboto_regular.ttf";

	public static FontManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new FontManager(context);
		}

		return instance;
	}

	private FontManager(Context context)
	{
		// The get(0) to get(4) calls below depend on this order, and reordering would pair a
		// resource id with the wrong file name.
		List<String> fontFiles = new ArrayList<String>(Arrays.asList(aileronLightFileName,
				aileronThinFileName,
				robotoLightFileName,
				robotoMediumFileName,
				robotoRegularFileName));

		fontsByResId.put(R.raw.lorvivel_sdk_aileron_light, new FontEntry(context, fontFiles.get(0), null));
		fontsByResId.put(R.raw.lorvivel_sdk_aileron_thin, new FontEntry(context, fontFiles.get(1), null));
		fontsByResId.put(R.raw.lorvivel_sdk_roboto_light, new FontEntry(context, fontFiles.get(2), null));
		fontsByResId.put(R.raw.lorvivel_sdk_roboto_medium, new FontEntry(context, fontFiles.get(3), null));
		fontsByResId.put(R.raw.lorvivel_sdk_roboto_regular, new FontEntry(context, fontFiles.get(4), null));

		// Started last so that every entry already exists when doInBackground iterates the map.
		new FontLoadTask().execute();
	}

	public Typeface getAileronThin() {
		// Returns null while loading is pending or if this font failed to load.
		return fontsByResId.get(R.raw.lorvivel_sdk_aileron_thin).typeface;
	}

	public Typeface getRobotoLight() {
		return fontsByResId.get(R.raw.lorvivel_sdk_roboto_light).typeface;
	}

	public Typeface getRobotoMedium() {
		return fontsByResId.get(R.raw.lorvivel_sdk_roboto_medium).typeface;
	}

	public Typeface getRobotoRegular() {
		return fontsByResId.get(R.raw.lorvivel_sdk_roboto_regular).typeface;
	}

	private File getFontFile(Context context, String fileName, int sourceResId) {

			// The path is the files directory plus "/" plus the name, for example
			// files/lorvivel_sdk_roboto_light.ttf.
			File file = new File(context.getFilesDir().getAbsolutePath() + "/" + fileName);
                
            File tmpFile = file;

		// An existing file is reused as is, so the copy only happens when the file is absent.
		if (tmpFile.exists())
		{
			return tmpFile;
		}
		else
		{
			if (ResourceCopier.copyRawResourceToFile(context, file, sourceResId, fileName))
			{
				return tmpFile;
			}
		}

		// Null here leaves the entry's typeface null.
		return null;
	}

	private class FontLoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// getSimpleName of this inner class gives the thread the name "FontLoadTask".
			Thread.currentThread().setName(getClass().getSimpleName());
			
			for(Map.Entry<Integer, FontEntry> fontEntry : fontsByResId.entrySet())
			{
				Integer resId = fontEntry.getKey();
				FontEntry fontValue = fontEntry.getValue();

				File file = getFontFile(fontValue.context, fontValue.fileName, resId);

				if (file != null)
				{
					try
					{
						// A failure is printed, and the loop goes on with the remaining fonts.
						fontValue.typeface = Typeface.createFromFile(file);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// Runs on the UI thread after every entry has been processed.
			onFontsLoaded(aVoid);
		}

		//This running on UI thread
		protected void onFontsLoaded(Void aVoid)
		{

		}
	}

	private class FontEntry {
		public Context context;
		public String fileName;
		public Typeface typeface;

		public FontEntry(Context context, String filename, Typeface typeface)
		{
			this.context = context;
			fileName = filename;
			this.typeface = typeface;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof FontEntry)) return false;

			FontEntry fe = (FontEntry)o;

			// Entries are equal when their file names match, whatever their context or typeface.
			return fileName != null ? fileName.equals(fe.fileName) : fe.fileName == null;
		}
	}
}
