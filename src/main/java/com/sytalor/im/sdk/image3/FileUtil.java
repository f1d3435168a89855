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
	 * Returns null when the file is missing or unreadable.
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
				// An unreadable file is deleted so later reads don't fail on it again.
				file.delete();
			} finally {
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

	public static boolean saveObject(String fileName, Object obj) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		boolean ok = false;
		try {
			fos = new FileOutputStream(fileName);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			// Set only after writeObject completes, so any earlier exception returns false.
			ok = true;
		} catch (FileNotFoundException e) {

		} catch (IOException e) {
			File file = new File(fileName);
			if (file.exists() && file.isFile())
				file.delete();// 写入异常，删除残缺的文件
		} catch (Exception e) {

		} finally {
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
		byte[] bs = null;
		try {
			// If the stream fails after allocation, the returned array is zero-filled at the
			// file's length; it is null only if allocation fails.
			int size = (int) file.length();
			bs = new byte[size];
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bisr = new BufferedInputStream(fis);
			try {
				bisr.read(bs, 0, size);
			} finally {
				bisr.close();
				fis.close();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (OutOfMemoryError e3) {
			e3.printStackTrace();
		}
		// Touched even when reading failed, so the timestamp reflects the last access attempt.
		file.setLastModified(System.currentTimeMillis());
		return bs;
	}

	public static boolean fileExists(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}

	public static void deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.exists())
			file.delete();
	}

	public static void deleteFilesInDirectory(String directory) {
		File dirFile = new File(directory);
		if (dirFile.exists() && !dirFile.isFile()) {
			// Removes only direct entries; subdirectories that still hold files remain.
			for (File f : dirFile.listFiles()) {
				f.delete();
			}
		}
	}

	/**
	 * Only builds the path; no directory is created here.
	 */
	public static String getTempFilePath(Context ctx, String fileName) {
		String path = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sampleapp/temp/";
		else
			path = ctx.getCacheDir().getAbsolutePath() + "/sampleapp/temp/";

		return path += fileName;
	}

	public static byte[] readFileHeader(File file) {
		byte[] bs = null;
		FileInputStream fis = null;
		BufferedInputStream bisr = null;
		try {
			int size = (int) file.length();
			// At most 15 bytes, enough for ImageType, which checks up to index 9. Shorter files
			// give a shorter array.
			if (size >= 15)
				size = 15;

			bs = new byte[size];
			fis = new FileInputStream(file);
			bisr = new BufferedInputStream(fis);
			bisr.read(bs, 0, size);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (OutOfMemoryError e3) {
			e3.printStackTrace();
		} finally {
			try {
				if (bisr != null)
					bisr.close();
				if (fis != null)
					fis.close();
			} catch (Exception e) {
			}
		}

		return bs;
	}
}
