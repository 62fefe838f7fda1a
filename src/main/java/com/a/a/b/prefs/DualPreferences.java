/*
 * Keeps one named set of settings in two places, the app's private SharedPreferences and a
 * PrefsStore in a directory on external storage, and keeps them in step. The constructor reads the
 * storage state and opens the external store. It compares timestamps stored under "t", or under
 * "t2" in mirror-only mode, and copies one whole side over the other. putString and remove stage
 * changes in both editors, which prepareEditors creates lazily. Nothing is written until commit,
 * which stamps "t", commits both sides and fetches fresh handles. getString reads the private copy
 * first and falls back to the external one.
 */
package com.a.a.b.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.sdk.core.common.util.StringUtils;

import java.io.File;
import java.util.Map;

public class DualPreferences {
	private String prefsName = "";
	private String dirName = "";
	private boolean primary = false;
	/**
	 * Both flags come from the external storage state: "mounted" sets both, "mounted_ro" sets only
	 * externalMounted, and any other or empty state clears both.
	 */
	private boolean externalMounted = false;
	private boolean externalWritable = false;

	private SharedPreferences prefs = null;
	private PrefsStore externalStore = null;

	/**
	 * These editors are created once and reused, so staged changes pile up across calls until
	 * commit writes them.
	 */
	private SharedPreferences.Editor editor = null;
	private PrefsStore.Editor externalEditor = null;

	private Context context = null;
	private FileStore fileStore = null;
	
	/**
	 * When true, commit does not write "t", and the constructor reconciles by "t2" instead of "t".
	 */
	private boolean mirrorOnly = false;

	public DualPreferences(Context context, String dirName, String name,
			boolean primary, boolean mirrorOnly) {
		this.primary = primary;
		this.mirrorOnly = mirrorOnly;
		prefsName = name;
		this.dirName = dirName;
		this.context = context;

		// A stamp of 0 means that side was never stamped; without a context, tsp stays 0.
		long tsp = 0;
		if (context != null) {
			prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
			tsp = prefs.getLong("t", 0);
		}

		String storageState = null;
		try {
			storageState = Environment.getExternalStorageState();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (StringUtils.isEmpty(storageState)) {
			externalWritable = false;
			externalMounted = false;
		} else {
			if (storageState.equals("mounted")) {
				externalWritable = true;
				externalMounted = true;
			} else if (storageState.equals("mounted_ro")) {
				externalWritable = false;
				externalMounted = true;
			} else {
				externalWritable = false;
				externalMounted = false;
			}
		}

		// The external store is opened only when there is a context and dirName is non-empty.
		long etsp = 0;
		if ((externalMounted || externalWritable) && context != null
				&& !StringUtils.isEmpty(dirName)) {
			fileStore = openFileStore(dirName);
			if (fileStore != null) {
				try {
					externalStore = fileStore.getPreferences(name, Context.MODE_PRIVATE);
					etsp = externalStore.getLong("t", 0);
					// Example: tsp=5000, etsp=3000 copies the private prefs over the store, and
					// tsp=3000, etsp=5000 copies the store over the prefs. Equal stamps, including
					// 0 and 0, also copy the private side out. Each copy is followed by fetching a
					// new handle for the target.
					if (!mirrorOnly) {
						if (tsp > etsp) {
							copyPrefsToStore(prefs, externalStore);
							externalStore = fileStore.getPreferences(name,Context.MODE_PRIVATE);
						} else if (tsp < etsp) {
							copyStoreToPrefs(externalStore, prefs);
							prefs = context.getSharedPreferences(name,Context.MODE_PRIVATE);
						} else if (tsp == etsp) {
							copyPrefsToStore(prefs, externalStore);
							externalStore = fileStore.getPreferences(name,Context.MODE_PRIVATE);
						}
					} else {
						// Mirror-only mode compares "t2" instead. Example: tsp=0, etsp=4000 copies
						// the store into the prefs, and tsp=4000, etsp=0 copies the prefs out.
						// With tsp=2000, etsp=4000 the prefs go to the store; with tsp=4000,
						// etsp=2000 the store goes to the prefs.
						tsp = prefs.getLong("t2", 0);
						etsp = externalStore.getLong("t2", 0);
						if (tsp < etsp && tsp > 0) {
							copyPrefsToStore(prefs, externalStore);
							externalStore = fileStore.getPreferences(name,Context.MODE_PRIVATE);
						} else if (tsp > etsp && etsp > 0) {
							copyStoreToPrefs(externalStore, prefs);
							prefs = context.getSharedPreferences(name,Context.MODE_PRIVATE);
						} else if (tsp == 0 && etsp > 0) {
							copyStoreToPrefs(externalStore, prefs);
							prefs = context.getSharedPreferences(name,Context.MODE_PRIVATE);
						} else if (etsp == 0 && tsp > 0) {
							copyPrefsToStore(prefs, externalStore);
							externalStore = fileStore.getPreferences(name,Context.MODE_PRIVATE);
						} else if (tsp == etsp) {
							copyPrefsToStore(prefs, externalStore);
							externalStore = fileStore.getPreferences(name,Context.MODE_PRIVATE);
						}
					}
				} catch (Exception e) {
				}
			}
		}

		// tsp and etsp hold whichever keys were last read above. In mirror-only mode, only the
		// case where both are 0 writes a new "t2", so an existing "t2" pair is kept.
		if (tsp != etsp || (tsp == 0 && etsp == 0)) {
			long tspnew = System.currentTimeMillis();
			if (this.mirrorOnly == false
					|| (this.mirrorOnly == true && tsp == 0 && etsp == 0)) {
				if (prefs != null) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putLong("t2", tspnew);
					editor.commit();
				}
				try {
					if (externalStore != null) {
						PrefsStore.Editor externalStoreEditor = externalStore.edit();
						externalStoreEditor.putLong("t2", tspnew);
						externalStoreEditor.commit();
					}
				} catch (Exception e) {

				}
			}
		}
	}
	/**
	 * Caches the new store in fileStore as well as returning it. It returns null only when
	 * ensureExternalDir does.
	 */
	private FileStore openFileStore(String dir) {
		File externalDir = ensureExternalDir(dir);
		if (externalDir != null) {
			fileStore = new FileStore(externalDir.getAbsolutePath());
			return fileStore;
		} else {
			return null;
		}
	}

	@SuppressWarnings("unused")
	private File ensureExternalDir(String dirName) {
		File dir = null;
		File root = Environment.getExternalStorageDirectory();
		if (root != null) {
			String path = String.format("%s%s%s", root.getAbsolutePath(),
					File.separator, dirName);
			dir = new File(path);
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
		}
		return dir;
	}

	/**
	 * Clears the store, then re-puts every String, Integer, Long, Float and Boolean entry, so the
	 * timestamp keys travel too. Values of any other type are not carried over.
	 */
	private void copyPrefsToStore(SharedPreferences prefs, PrefsStore ps) {
		if (prefs != null && ps != null) {
			PrefsStore.Editor editor = ps.edit();
			if (editor != null) {
				editor.clear();

				@SuppressWarnings({ "unchecked", "rawtypes" })
				Map<String, ?> all = prefs.getAll();
				for (Map.Entry<String, ?> e : all.entrySet()) {
					String key = e.getKey();
					Object value = e.getValue();
					if (value instanceof String) {
						editor.putString(key, (String) value);
					} else if (value instanceof Integer) {
						editor.putInt(key, ((Integer) value).intValue());
					} else if (value instanceof Long) {
						editor.putLong(key, ((Long) value).longValue());
					} else if (value instanceof Float) {
						editor.putFloat(key, ((Float) value).floatValue());
					} else if (value instanceof Boolean) {
						editor.putBoolean(key, ((Boolean) value).booleanValue());
					}
				}
				editor.commit();
			}
		}
	}

	/**
	 * Does the same as copyPrefsToStore in the other direction: it clears the private prefs and
	 * refills them from the store's entries of the same five types.
	 */
	private void copyStoreToPrefs(PrefsStore ps, SharedPreferences prefs) {
		if (ps != null && prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.clear();
				Map<String, ?> all = ps.getAll();
				for (Map.Entry<String, ?> e : all.entrySet()) {
					String key = e.getKey();
					Object value = e.getValue();
					if (value instanceof String) {
						editor.putString(key, (String) value);
					} else if (value instanceof Integer) {
						editor.putInt(key, ((Integer) value).intValue());
					} else if (value instanceof Long) {
						editor.putLong(key, ((Long) value).longValue());
					} else if (value instanceof Float) {
						editor.putFloat(key, ((Float) value).floatValue());
					} else if (value instanceof Boolean) {
						editor.putBoolean(key, ((Boolean) value).booleanValue());
					}
				}
				editor.commit();
			}
		}
	}

	/**
	 * When externalStore.isUpToDate() returns false, this commits all staged edits. Without an
	 * external store it does nothing and returns false.
	 */
	private boolean flushIfChanged() {
		boolean result = false;
		if (externalStore != null) {
			result = externalStore.isUpToDate();

			if (!result) {
				commit();
			}
		}
		return result;
	}

	private void prepareEditors() {
		if (editor == null && prefs != null) {
			editor = prefs.edit();
		}
		// The external editor is only created if storage was writable at construction, so on
		// read-only media puts reach only the private prefs.
		if (externalWritable) {
			if (externalEditor == null && externalStore != null) {
				externalEditor = externalStore.edit();
			}
		}
		flushIfChanged();
	}

	public void putString(String key, String value) {
		if (StringUtils.isEmpty(key))
			return;
		// "t" is reserved for the commit timestamp, and null or empty keys are ignored.
		if (key.equals("t"))
			return;

		prepareEditors();

		if (editor != null) {
			editor.putString(key, value);
		}
		if (externalEditor != null) {
			externalEditor.putString(key, value);
		}
	}

	  public void remove(String key)
	  {
	    if (StringUtils.isEmpty(key)) {
	      return;
	    }
	    // Uses the same guards as putString, so "t" can never be removed.
	    if (key.equals("t"))
	      return;
	    prepareEditors();

	    if (editor != null) {
	      editor.remove(key);
	    }
	    if (externalEditor != null)
	      externalEditor.remove(key);
	  }

	  @SuppressWarnings("unused")
	public boolean commit()
	  {
	    // One stamp per commit. Unless mirrorOnly, it is stored as "t", which the next constructor
	    // compares.
	    long tspnew = System.currentTimeMillis();

	    boolean result = true;
	    if (editor != null) {
	      if (!mirrorOnly && prefs != null) {
	        editor.putLong("t", tspnew);
	      }
	      result = editor.commit();
	    }
	    if (prefs != null && context != null) {
	      // Mode 0 is MODE_PRIVATE, the same mode the constructor uses.
	      prefs = context.getSharedPreferences(this.prefsName, 0);
	    }
	    String storageState = null;
	    try {
	      storageState = Environment.getExternalStorageState();
	    }
	    catch (Exception ex)
	    {
	      ex.printStackTrace();
	    }
	    if (!StringUtils.isEmpty(storageState)) {
	      if (storageState.equals("mounted")) {
	        // If storage has become mounted since construction, the store is opened now, filled
	        // from the private prefs and given an editor. That editor's staged changes are written
	        // on the next commit.
	        if (externalStore == null)
	        {
	          FileStore fs = openFileStore(this.dirName);
	          if (fs != null) {
	            this.externalStore = fs.getPreferences(this.prefsName, 0);

	            copyPrefsToStore(prefs, externalStore);
	            this.externalEditor = this.externalStore.edit();
	          }
	        } else if (externalEditor != null) {
	          // A failed external commit makes the result false even if the private commit
	          // succeeded.
	          boolean committed = externalEditor.commit();
	          if (!committed)
	          {
	            result = false;
	          }
	        }
	      }
	      // The handle is fetched again from fileStore so later reads use a fresh one. Errors here
	      // are ignored.
	      if (storageState.equals("mounted") || ((storageState.equals("mounted_ro")) && (externalStore != null)))
	      {
	        try {
	          if (fileStore != null){
	            this.externalStore = fileStore.getPreferences(this.prefsName, 0);
	          }
	        }
	        catch (Exception e)
	        {
	        }
	      }
	    }
	    return result;
	  }

	  public String getString(String key)
	  {
		  // May commit staged edits before reading.
		  flushIfChanged();
		  String value = "";
		  
		  if (prefs != null) {
		      value = prefs.getString(key, "");
		      // An empty private value counts as missing, so the external value is tried. With no
		      // external store, the result is "".
		      if (!StringUtils.isEmpty(value)) {
		        return value;
		      }
		    }

		    if (externalStore != null) {
		      value = externalStore.getString(key, "");
		    }

		    return value;
	  }
}
