/*
 * Wraps java.io and Android storage calls for creating, reading, writing, moving and deleting
 * files and for unpacking zip archives. Readers copy through 5 KB buffers and close their streams
 * in finally blocks. unzip checks the archive's extension, works out the target directory and
 * hands the open ZipInputStream to extractEntries, which runs checkEntryPath on every entry before
 * creating its directory or file. Cache writes name each file by hashing a timestamp joined with a
 * unique id.
 */
package com.fenvetix.library.util;

import android.content.Context;
import android.os.Environment;

import com.fenvetix.library.encryption.Digest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件工具类，提供文件读取，写入，删除，解压，输出等功能
 */
public class FileUtil {

	/**
	 * 检查文件是否存在
	 * 
	 * @param file
	 *            路径
	 * @return 存在返回true, 反之false
	 */
	public static boolean fileExists(final String file) {
		if (StringUtil.isEmpty(file)) {
			return false;
		}
		return new File(file).exists();
	}

	/**
	 * 创建目录
	 * 
	 */
	private static boolean ensureDirectory(final File dir) {
		// Returns true when the path exists even if it is a regular file rather than a directory.
		return dir.exists() || dir.mkdirs();
	}

	/**
	 * 根据传入的path创建目录
	 * 
	 * @param path
	 *            路径，多级目录的路径中间用“/”分开，例如 ：/test/mytest/abc
	 * @return 是否成功创建目录
	 */
	public static boolean makeDirs(String path) {
		if (StringUtil.isEmpty(path))
			return false;
		return ensureDirectory(new File(path));
	}

	/**
	 * 创建文件文件
	 * 
	 * @return boolean 创建文件是否成功
	 * @throws IOException
	 */
	public static boolean createFile(File destFile) throws IOException {
		if (destFile == null)
			return false;

		// An existing path counts as success even when it is a directory.
		if (destFile.exists()) {
			return true;
		}

		File parent = destFile.getParentFile();
		// A null parent means a bare relative name, created in the working directory.
		if (null == parent || parent.exists()) {
			return destFile.createNewFile();
		} else {
			// File creation is attempted only when mkdirs succeeded.
			if (parent.mkdirs() && destFile.createNewFile()) {
				return true;
			}
			return false;
		}
	}

	/**
	 * 删除文件和目录
	 * 
	 * @param file
	 *            删除文件的路径
	 * @return 删除成功失败
	 */
	public static boolean deleteRecursively(final File file) {
		if (file == null || !file.exists())
			return false;
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// Children are removed first because File.delete only removes empty directories.
			for (File f : files) {
				deleteRecursively(f);
			}
		}
		// Only this entry's result is returned; a child that failed to delete leaves the directory
		// non-empty, so this returns false.
		return file.delete();
	}

	/**
	 * 读取文件, 转化为字符串返回
	 */
	private static String readTextFile(File file) throws IOException {
		if (!file.exists()) {
			throw new FileNotFoundException("读取文件不存在");
		} else if (!file.isFile()) {
			throw new FileNotFoundException("读取文件非法");
		}
		StringBuffer buffer = new StringBuffer();
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new FileReader(file));
			char[] readContent = new char[5 * 1024];
			int length;
			while ((length = bufferedReader.read(readContent)) != -1) {
				buffer.append(readContent, 0, length);
			}
		} finally {
			if (bufferedReader != null) {
				bufferedReader.close();
			}
		}
		// FileReader decodes with the platform default charset, and trim drops leading and
		// trailing whitespace such as a final newline.
		return buffer.toString().trim();
	}

	/**
	 * 以字节数组形式读取一个文件
	 * 
	 * @return 文件的字节码数组
	 * @throws IOException
	 */
	public static byte[] readBytes(File file) throws IOException {
		if (file == null) {
			// A null file yields an empty array instead of an exception.
			return new byte[0];
		}
		if (!file.exists()) {
			throw new FileNotFoundException("读取文件不存在");
		} else if (!file.isFile()) {
			throw new FileNotFoundException("读取文件非法");
		}
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
			byte[] readContent = new byte[5 * 1024];
			int length;
			while ((length = fileInputStream.read(readContent)) != -1) {
				byteArrayOutputStream.write(readContent, 0, length);
			}
		} finally {
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		}
		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * 读取一个文件的内容 以字符串的形式返回
	 */
	public static String readText(String filePath) throws IOException {
		if (filePath == null || filePath.equals("")) {
			return "";
		}
		return readTextFile(new File(filePath));
	}

	/**
	 * 写入文件
	 * 
	 * @param content
	 *            写入的内容
	 * @param destFile
	 *            文件路径
	 * @return boolean 是否成功
	 * @throws IOException
	 */
	public static boolean writeText(String content, File destFile)
			throws IOException {
		if (content == null)
			return false;
		// The result is ignored; if creation failed, FileWriter throws IOException. An existing
		// file is truncated.
		createFile(destFile);
		BufferedWriter bufferedWriter = null;
		try {
			bufferedWriter = new BufferedWriter(new FileWriter(destFile));
			bufferedWriter.write(content);
			bufferedWriter.flush();
		} finally {
			if (bufferedWriter != null) {
				bufferedWriter.close();
			}
		}
		return true;
	}

	/**
	 * 返回文件后缀名
	 * 
	 * 
	 */
	private static String getFileExtension(File file) {
		String ext = "";
		if (null != file && file.exists() && !file.isDirectory()) {
			String fileName = file.getName();
			int dotIdx = fileName.lastIndexOf(".");
			// A name starting with a dot, such as ".profile", or without any dot has no extension;
			// "a.tar.zip" gives "zip". A missing file or a directory also gives "".
			if (fileName.startsWith(".") || dotIdx == -1)
				return "";
			ext = fileName.substring(dotIdx + 1, fileName.length());
		}
		return ext;
	}

	/**
	 * 解压zip文件到指定路径
	 * 
	 * 
	 * @return 成功失败
	 * @throws IOException
	 */
	public static boolean unzip(File zipFile, String destDir)
			throws IOException {
		Long.valueOf(zipFile.getCanonicalFile().length());

		if (!zipFile.exists()) {
			throw new FileNotFoundException("解压zip文件不存在");
		} else {
			String zipFileType = getFileExtension(zipFile);
			// The comparison is case-sensitive, so "ZIP" is rejected.
			if (zipFileType.equals("zip")) {

			} else {
				throw new FileNotFoundException("压缩文件非法");
			}
		}
		makeDirs(destDir);
		String unZipPath = "";
		// An empty destDir extracts beside the archive, or relative to the working directory when
		// the archive has no parent.
		if (destDir.equals("")) {
			String temp = zipFile.getParent();
			if (temp == null || temp.equals("")) {

			} else {
				unZipPath = zipFile.getParent() + File.separator;
			}
		} else {
			unZipPath = destDir + File.separator;
		}
		ZipInputStream zipInputStream = null;
		try {
			zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
			extractEntries(unZipPath, zipInputStream);
		} finally {
			if (zipInputStream != null) {
				// The open entry is closed before the stream itself.
				zipInputStream.closeEntry();
				zipInputStream.close();
			}
		}
		return true;
	}

	private static void extractEntries(String unzipPath,
			ZipInputStream zipInputStream) throws IOException {

		if (!unzipPath.equals("")
				&& !"/".equals(unzipPath.substring(unzipPath.length() - 1,
						unzipPath.length()))) {
			unzipPath += File.separator;
		}
		while (true) {
			ZipEntry zipEntry = zipInputStream.getNextEntry();

			if (zipEntry == null) {
				break;
			}
			String fileName = zipEntry.getName();

			if (zipEntry.isDirectory()) {
				// The check runs before anything is created, so an entry such as "../x" aborts
				// with IOException; entries already extracted remain on disk.
				checkEntryPath(unzipPath, fileName);
				// Directory entry names end with "/", which is cut off: "img/" becomes unzipPath +
				// "img".
				makeDirs(unzipPath + fileName.substring(0, fileName.length() - 1));// 1.
																					// 创建解压目录,
																					// 去掉包含“/”的路径字段
			} else {
				checkEntryPath(unzipPath, fileName);
				File file = new File(unzipPath + fileName);// 2.根据压缩文件路径名创建文件对象。
				// createFile also builds missing parent directories, needed when an archive has no
				// separate directory entries.
				createFile(file);

				FileOutputStream fileOutputStream = null;
				try {
					fileOutputStream = new FileOutputStream(file);
					byte[] bufArr = new byte[5 * 1024];// 3. 建立缓冲数组，用于读写缓冲。
					int len = 0;
					// ZipInputStream.read returns -1 at the end of the current entry, so this loop
					// copies exactly one entry.
					while ((len = zipInputStream.read(bufArr)) != -1) {
						fileOutputStream.write(bufArr, 0, len);
					}
					fileOutputStream.flush();
				} finally {
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				}
			}
		}

	}

	/**
	 * 确认压缩条目解压后的路径位于解压目录之内
	 */
	private static void checkEntryPath(String unzipPath, String entryName)
			throws IOException {
		// An empty unzipPath is checked against the current directory.
		String basePath = new File(unzipPath.equals("") ? "." : unzipPath)
				.getCanonicalPath();
		String targetPath = new File(unzipPath + entryName).getCanonicalPath();
		// The trailing separator stops a base of "/data/out" from accepting "/data/outside/x".
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		// A target equal to the base itself, as for an entry "./", is allowed.
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("解压文件路径非法");
		}
	}

	/**
	 * 返回当前程序的package的file路径
	 * 
	 */
	public static String getAppResourcePath(Context context) {
		if (context == null)
			return "";
		return context.getPackageResourcePath();
	}

	/**
	 * 返回当前程序的数据目录
	 * 
	 */
	public static String getAppDataPath(Context context) {
		return context.getApplicationInfo().dataDir;
	}

	/**
	 * 返回外存的path,如果外存不可读返回empty字符串
	 * 
	 */
	public static String getExternalStoragePath() {
		if (!isExternalStorageAvailable()) {
			return "";
		}
		// A read-only mount also counts as available, so the returned path may not be writable.
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * check ExternalStorage is avaiable in this device
	 */
	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * 将byte写入文件系统中
	 * 
	 * @param context
	 *            上下文
	 * @param data
	 *            文件的内容
	 * @param folderID
	 *            在cache文件目录中的子目录id
	 * @return 返回文件的地址
	 */
	public static String writeToCacheFile(Context context, byte[] data,
			String folderID) {
		String filePath = null;
		if (context != null) {
			/** 获取缓存文件的目录 */
			File dir = context.getExternalCacheDir();
			// getExternalCacheDir returns null when external storage is unavailable, so internal
			// cache is used instead.
			if (dir == null) {
				dir = context.getCacheDir();
			}

			Calendar c = Calendar.getInstance();
			// The name is built from the timestamp to the second plus a unique id and then hashed
			// with Digest.digest, so two writes in the same second still get different files.
			String timeString = String.format("cache%tY%tm%td%tH%tM%tS%s", c,
					c, c, c, c, c, StringUtil.generateUniqueId());
			timeString = Digest.digest(timeString);
			// An empty folderID writes at the cache root; otherwise a trailing slash is added and
			// the subfolder is made before writing.
			if (folderID.length() == 0) {
				filePath = String.format("%s/%s", dir.getAbsolutePath(),
						timeString);
			} else {
				if (!folderID.endsWith("/")) {
					folderID = folderID.concat("/");
				}
				FileUtil.makeDirs(String.format("%s/%s", dir.getAbsolutePath(),
						folderID));
				filePath = String.format("%s/%s%s", dir.getAbsolutePath(),
						folderID, timeString);
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(filePath, false);
				fos.write(data);
				fos.flush();
			} catch (final Exception e) {
				e.printStackTrace();
				// A failed write returns null instead of a path.
				filePath = null;
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (final IOException e) {
				}
			}
		}
		// Null as well when context is null.
		return filePath;
	}

	public static void closeQuietly(final Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ioe) {
			// The failure is only logged by its exception class name and never rethrown.
			LogUtil.logMessage(ioe.getClass().getSimpleName());
		}
	}

	/**
	 * Copies srcFile into destDir in 256-byte chunks, creating destDir if needed, then deletes the
	 * source. Returns the new File, or null when srcFile or destDir is empty or srcFile is not an
	 * existing regular file.
	 */
	public static File moveFile(String srcFile, String destDir, String fileName) {
		if (StringUtil.isEmpty(srcFile) || StringUtil.isEmpty(destDir))
			return null;

		File destFile = null;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			File f = new File(srcFile);
			if (f.exists() && f.isFile()) {
				// An empty or null fileName keeps the source file's name.
				if (!StringUtil.isNotEmpty(fileName)) {
					fileName = f.getName();
				}

				File dir = new File(destDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				destFile = new File(dir, fileName);

				fis = new FileInputStream(f);// 读初始文件
				fos = new FileOutputStream(destFile);// 写到目标文件

				int count;
				byte[] buf = new byte[256];
				while (true) {
					count = fis.read(buf, 0, 256);
					if (count == -1)
						break;
					fos.write(buf, 0, count);
				}
				// The source is removed only after the copy loop has reached end of file.
				f.delete();// 删除源文件

				return destFile;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fos);
			closeQuietly(fis);
		}
		return destFile;
	}

}
