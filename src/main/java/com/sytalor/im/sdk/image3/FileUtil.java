/*
 * Helpers for serializing objects to files, reading whole files or their first bytes, deleting
 * files and building temp paths. Most failures are caught and printed or ignored, so callers see
 * null, false or zero-filled arrays rather than exceptions.
 */
package com.sytalor.im.sdk.image3;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtil {
	/**
	 * Returns null when the file is missing; a file that fails to deserialize for any reason is
	 * deleted and null is returned.
	 */
	public static Object readObject(String fileName) {
		File file = new File(fileName);
		Object content = null;
		FileInputStream fis = null;
		ObjectInputStream input = null;

		if (file.exists()) {
			try {
				fis = new FileInputStream(fileName);
				input = new ObjectInputStream(fis);
				content = input.readObject();
			} catch (Exception e) {
				file.delete();
			} finally {
				// Closing the ObjectInputStream also closes the underlying stream, so the file
				// stream is closed directly only when the wrapper was never built.
				try {
					if (input != null)
						input.close();
					else if (fis != null)
						fis.close();
				} catch (IOException e) {
				}
			}
		}

		return content;
	}

	/**
	 * Returns true only if both the write and the close succeed; FileNotFoundException is caught
	 * before IOException, so only other I/O errors delete the partial file.
	 */
	public static boolean saveObject(String fileName, Object obj) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		boolean ok = false;
		try {
			fos = new FileOutputStream(fileName);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			ok = true;
		} catch (FileNotFoundException e) {

		} catch (IOException e) {
			File file = new File(fileName);
			if (file.exists() && file.isFile())
				file.delete();// 写入异常，删除残缺的文件
		} catch (Exception e) {

		} finally {
			// The return inside this catch overrides ok, turning an otherwise successful write
			// into false.
			if (oos != null) {
				try {
					oos.close();
				} catch (Exception e) {
					// a failed close counts as a failed save
					return false;
				}
			} else if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}

		return ok;
	}

	public static byte[] readFileBytes(File file) {
		byte[] bytes = null;
		try {
			// The array exists before the stream is opened, so a missing file yields a zero-filled
			// array rather than null.
			int size = (int) file.length();
			bytes = new byte[size];
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);
			try {
				bis.read(bytes, 0, size);
			} finally {
				bis.close();
				fis.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		// Stamps the current time on the file after each attempt, successful or not.
		file.setLastModified(System.currentTimeMillis());
		return bytes;
	}

	public static boolean fileExists(String filePath) {
		return new File(filePath).exists();
	}

	public static void deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.exists())
			file.delete();
	}

	/**
	 * Only direct entries are removed; File.delete fails on a non-empty subdirectory, so nested
	 * content stays.
	 */
	public static void deleteFilesInDirectory(String directory) {
		File dirFile = new File(directory);
		if (dirFile.exists() && !dirFile.isFile()) {
			for (File f : dirFile.listFiles()) {
				f.delete();
			}
		}
	}

	/**
	 * Uses external storage when it is mounted and the app cache dir otherwise; the directory
	 * itself is not created here.
	 */
	public static String getTempFilePath(Context ctx, String fileName) {
		String path = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sampleapp/temp/";
		else
			path = ctx.getCacheDir().getAbsolutePath() + "/sampleapp/temp/";

		return path + fileName;
	}

	public static byte[] readFileHeader(File file) {
		byte[] bytes = null;
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		try {
			// Caps the read at 15 bytes, which covers every offset ImageType.fromBytes inspects; a
			// 10-byte file gives a 10-byte array.
			int size = (int) file.length();
			if (size >= 15)
				size = 15;

			bytes = new byte[size];
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			bis.read(bytes, 0, size);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			try {
				if (bis != null)
					bis.close();
				if (fis != null)
					fis.close();
			} catch (Exception e) {
			}
		}

		return bytes;
	}
}
