package com.obdera.frame.cwarepackage.util;

import android.content.Context;

import com.obdera.chinaacc.phone.app.request.SyncType;
import com.obdera.chinaacc.phone.course.db.CourseDb;
import com.obdera.classroom.cwarepackage.download.DownloadPathUtil;
import com.obdera.download.down.DownloadManager;
import com.obdera.frame.util.StorageUtil;
import com.obdera.frame.widget.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Course packages: zip files put into the "import" folder of the download path. A package holds
 * cware.properties (cwareId, cwid, cwareUrl, classTitle, classNum, subjectId, and video.{videoId} =
 * lecture name) and the lecture files as {videoId}/{file name}.
 */
public class CwarePackageUtil {

	public static File getImportDir(Context context) {
		return new File(DownloadPathUtil.getDownloadPath(context), "import");
	}

	/** The packages waiting in the import folder. */
	public static File[] findPackages(Context context) {
		File[] packages = getImportDir(context).listFiles((dir, name) -> name.endsWith(".zip"));
		return packages == null ? new File[0] : packages;
	}

	/** True when storage is there and holds a package to import; otherwise tells the user why not (showTip). */
	public static boolean checkImport(Context context, boolean showTip) {
		String tip = null;
		if (!StorageUtil.isSdCardAvailable()) {
			tip = "未检测到存储卡，无法导入课件";
		} else if (findPackages(context).length == 0) {
			tip = "没有可导入的课件包，请将课件包放入" + getImportDir(context).getPath();
		}
		if (tip != null && showTip) {
			ToastUtil.show(context, tip);
		}
		return tip == null;
	}

	/** The package's cware.properties. */
	public static Properties readInfo(File pack) throws IOException {
		try (ZipFile zip = new ZipFile(pack)) {
			ZipEntry entry = zip.getEntry("cware.properties");
			if (entry == null) {
				throw new IOException(pack.getName() + " is no course package");
			}
			Properties info = new Properties();
			info.load(new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8));
			return info;
		}
	}

	/**
	 * Unpacks an activated package into the download folder: its lectures go into the download list as
	 * downloaded and its course ware into the course store. The package is then removed.
	 */
	public static void importPackage(Context context, File pack, DownloadManager manager) throws IOException {
		Properties info = readInfo(pack);
		String cwareId = info.getProperty("cwareId");
		try (ZipFile zip = new ZipFile(pack)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String videoId = new File(entry.getName()).getParent();
				if (entry.isDirectory() || videoId == null) {
					continue;
				}
				File file = new File(DownloadPathUtil.getDownloadPath(context), cwareId + File.separator + entry.getName());
				file.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
				}
				manager.addDownloaded(cwareId, videoId, info.getProperty("video." + videoId, file.getName()), file);
			}
		}
		JSONObject cware = new JSONObject();
		try {
			cware.put("cwareID", cwareId).put("cwID", info.getProperty("cwid")).put("subjectID", info.getProperty("subjectId"))
					.put("cwareName", info.getProperty("classTitle")).put("cwareUrl", info.getProperty("cwareUrl"))
					.put("classNum", info.getProperty("classNum"));
			CourseDb.save(SyncType.Cware, new JSONArray().put(cware));
		} catch (JSONException e) {
			throw new IOException("bad cware.properties in " + pack.getName(), e);
		}
		pack.delete();
	}
}
