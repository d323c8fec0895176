/*
 * Reads, writes, timestamps and trims cached files. Each call picks external storage when it is
 * mounted and the app's files directory otherwise, checking the state anew every time. Reads and
 * touches refresh a file's modification time. trimCache uses that time as a recency mark when it
 * deletes older entries from res/, and it does so only on its first call while the class is
 * loaded. I/O failures are logged through CommandUtil or turned into null or false results rather
 * than thrown.
 */
package com.bravator.sdk.cache;

import android.content.Context;
import android.os.Environment;

import com.bravator.sdk.protocol.cmd.CommandUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Files live under "/bravator/" on external storage when it is mounted, otherwise under the app's
 * files directory.
 */
public final class FileCache
{
	private static String rootPath = "/bravator/";
	/**
	 * Appended to the app files directory by resolvePath, while rootPath is resolved against
	 * external storage.
	 */
	private static String cachePath = "/bravator/";
	/**
	 * Set after the first trimCache call even when nothing was deleted, so every later call
	 * returns at once.
	 */
	private static boolean cleanedUp = false;

	public static void trimCache(Context context)
	{
		if (!cleanedUp)
		{
			File dir;
			// The limit counts top-level entries in res/ and is 200 on external storage and 50
			// internally.
			int maxCacheSize = 0;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				dir = new File(Environment.getExternalStorageDirectory(), rootPath + "res/");
				maxCacheSize = 200;
			} else
			{
				dir = new File(resolvePath(context, "res/", ""));
				maxCacheSize = 50;
			}
			if (dir.exists())
			{
				final File[] cachedFiles = dir.listFiles();
				int cachedCount = cachedFiles.length;
				long curTime = System.currentTimeMillis();
				if (cachedCount > maxCacheSize)
				{
					List<Long> fileTimes = new ArrayList<Long>();
					for (int i = 0; i < cachedCount; i++)
					{
						fileTimes.add(cachedFiles[i].lastModified());
					}
					// Newest first, so index 0 holds the most recent modification time.
					Collections.sort(fileTimes, Collections.reverseOrder());

					// The cutoff is the time at index half the limit, e.g. with limit 200 and 250
					// entries it is the 101st newest. An entry is deleted only if it is strictly
					// older than the cutoff and more than 24 hours old, so at least the 101 newest
					// survive, as does anything touched in the last day.
					long smallestTime = fileTimes.get((int) (0.5f * maxCacheSize));
					for (int i = 0; i < cachedCount; i++)
					{
						File file = cachedFiles[i];
						if (file.lastModified() < smallestTime && (curTime - file.lastModified()) > 24 * 60 * 60 * 1000)
						{
							deleteRecursive(file);
						}
					}
				}
			}
			cleanedUp = true;
		}
	}

	/**
	 * The target directory is created first in both branches, by mkdirs on external storage and by
	 * resolvePath internally. The whole array is then written, replacing any existing file; an I/O
	 * error is logged and the write abandoned.
	 */
	public static void saveFile(Context context, String subPath, String fileName, byte[] data)
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			String sdPath = rootPath + subPath;
			File file = new File(Environment.getExternalStorageDirectory(), sdPath);
			file.mkdirs();
			String fullPath = sdPath + fileName;
			file = new File(Environment.getExternalStorageDirectory(), fullPath);
			try
			{
				FileOutputStream outputStream = new FileOutputStream(file);
				try
				{
					outputStream.write(data);
				} finally
				{
					outputStream.close();
				}
			} catch (FileNotFoundException e)
			{
				CommandUtil.logException(e);
			} catch (IOException e)
			{
				CommandUtil.logException(e);
			}
		} else
		{
			String fullPath = resolvePath(context, subPath, fileName);
			try
			{
				FileOutputStream outputStream;
				// A path with a separator is opened as a File; a bare name goes through
				// openFileOutput into the app's private files directory.
				if (fullPath.contains("\\") || fullPath.contains("/"))
				{
					File file = new File(fullPath);
					outputStream = new FileOutputStream(file);
				} else
				{
					outputStream = context.openFileOutput(fullPath, Context.MODE_PRIVATE);
				}
				try
				{
					outputStream.write(data);
				} finally
				{
					outputStream.close();
				}
			} catch (FileNotFoundException e)
			{
				CommandUtil.logException(e);
			} catch (IOException e)
			{
				CommandUtil.logException(e);
			}
		}
	}

	/**
	 * Children are removed depth-first before the directory itself, since File.delete does not
	 * remove a non-empty directory; each delete result is ignored.
	 */
	private static void deleteRecursive(File src)
	{
		if (src.isDirectory())
		{
			String[] descendents = src.list();
			for (int i = 0; i < descendents.length; i++)
			{
				File child = new File(src, descendents[i]);
				if (child.isDirectory())
				{
					deleteRecursive(child);
				} else
				{
					child.delete();
				}
			}
		}
		src.delete();
	}

	/**
	 * Stamps the current time on the file so trimCache treats it as recent, then reports whether
	 * it exists with a non-zero length; any exception yields false.
	 */
	public static boolean touchFile(String touchPath, String fileName, Context context)
	{
		boolean newVersionExist = false;
		try
		{
			File file;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				file = new File(Environment.getExternalStorageDirectory(), rootPath + touchPath + fileName);
			} else
			{
				String fullPath = resolvePath(context, touchPath, fileName);
				file = new File(fullPath);
			}
			file.setLastModified(System.currentTimeMillis());
			newVersionExist = file.exists();
			if (newVersionExist && file.length() <= 0)
			{
				newVersionExist = false;
			}
		} catch (Exception e)
		{
			newVersionExist = false;
		}
		return newVersionExist;
	}

	/**
	 * Returns null when opening fails. Only the separator branch refreshes the modification time.
	 */
	private static byte[] readFile(Context context, String filePath)
	{
		byte[] bytes = null;
		try
		{
			FileInputStream inputStream;
			if (filePath.contains("\\") || filePath.contains("/"))
			{
				File file = new File(filePath);
				inputStream = new FileInputStream(file);
				file.setLastModified(System.currentTimeMillis());
			} else
			{
				inputStream = context.openFileInput(filePath);
			}
			try
			{
				bytes = new byte[inputStream.available()];
				inputStream.read(bytes);
			} finally
			{
				inputStream.close();
			}
		} catch (FileNotFoundException e)
		{
			CommandUtil.logException(e);
		} catch (IOException e)
		{
			CommandUtil.logException(e);
		}
		return bytes;
	}

	/**
	 * Uses the same location choice as saveFile, so a file saved under subPath and fileName is
	 * read back from the same place while the storage state stays unchanged.
	 */
	public static byte[] loadFile(Context context, String subPath, String fileName)
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			String sdPath = rootPath + subPath + fileName;
			return readExternalFile(sdPath);
		}
		String fullPath = resolvePath(context, subPath, fileName);
		return readFile(context, fullPath);
	}

	/**
	 * Returns null when the file is absent or cannot be read; after a read it refreshes the
	 * modification time so trimCache keeps the file.
	 */
	private static byte[] readExternalFile(String fileName)
	{
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		byte[] data = null;
		try
		{
			if (file.exists())
			{
				FileInputStream inputStream = new FileInputStream(file);
				try
				{
					data = new byte[inputStream.available()];
					inputStream.read(data);
				} finally
				{
					inputStream.close();
				}
				file.setLastModified(System.currentTimeMillis());
			}
		} catch (FileNotFoundException e)
		{
			CommandUtil.logException(e);
		} catch (IOException e)
		{
			CommandUtil.logException(e);
		}
		return data;
	}

	/**
	 * Creates the directory as a side effect. Returns filesDir + "/bravator/" + subPath +
	 * fileName.
	 */
	private static String resolvePath(Context context, String subPath, String fileName)
	{
		// Runs mkdirs on reads and touches too, so loadFile and touchFile can leave empty
		// directories behind.
		String path = context.getFilesDir().getAbsolutePath() + cachePath;
		path += subPath;
		File file = new File(path);
		if (!file.exists())
		{
			file.mkdirs();
		}
		return path + fileName;
	}
}
