/*
 * Downloads an update package over HTTP into the app's private files directory, checks it against
 * a hash, and turns a binary patch into a full APK when needed. ClientUpdateService gets the
 * single instance through getInstance and calls setTarget with the URL and two hashes. It then
 * calls download, which reports progress back through the service's onProgress. The local file
 * name is the package name plus an .apk or .patch suffix, chosen from the URL ending; a patch is
 * applied to the running app's code path to produce the .apk. isUpdatePackageReady later checks
 * that .apk against packageHash, installApk opens it in the system installer, and deleteTempFiles
 * removes both files.
 */
package com.mobile.clientupdate.c;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TimingLogger;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.dolphin.browser.bspatch.BSPatch;
import com.mobile.clientupdate.UpdatePrefs;
import com.mobile.clientupdate.service.ClientUpdateService;
import com.mobile.log.Logger;
import com.mobile.network.HttpExecutor;
import com.mobile.network.RequestBuilder;
import com.mobile.network.StringCodec;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public final class UpdateDownloader {
	/**
	 * Set by setTarget; its suffix decides the local file name and whether the patch step runs.
	 */
	private String url = null;
	/**
	 * Checked by isUpdatePackageReady against the installable .apk, not against the downloaded
	 * file.
	 */
	private String packageHash;
    private ClientUpdateService service;

    /**
     * Hash of the file exactly as downloaded, whether .apk or .patch; an empty value makes
     * download return false.
     */
    private String expectedHash;

    /**
     * Created once, so the service passed to later getInstance calls is ignored and the first one
     * stays in use.
     */
    private static UpdateDownloader instance;
    private UpdateDownloader(ClientUpdateService service) {
        this.service = service;
    }

	public static synchronized UpdateDownloader getInstance(ClientUpdateService service){
		if(instance == null){
			instance = new UpdateDownloader(service);
		}
		return instance;
	}

    /**
     * For package com.example this gives com.example_.apk; getPatchFileName builds the .patch name
     * the same way.
     */
    private static String getApkFileName(Context context) {
        return context.getPackageName() + "_.apk";
    }

    /**
     * A null or missing file, or an empty hash, gives false; otherwise hashes that differ only in
     * letter case still match.
     */
    private static boolean isFileValid(File targetFile, String targetHash) {
        if (targetFile == null) {
            Logger.debug("Download", "isFileCorrect file is null");

            return false;
        } else if (!targetFile.exists()) {
            Logger.debug("Download", "isFileCorrect " + targetFile.getPath()
                    + " does not exist");

            return false;
        } else if (TextUtils.isEmpty(targetHash)) {
            Logger.debug("Download", "isFileCorrect empty targetHash");

            return false;
        } else {
            String fileHash = StringCodec.fileHash(targetFile);

            Logger.debug("Download", "isFileCorrect expected hash: " + targetHash
                    + " actual fileHash: " + fileHash);

            return targetHash.equalsIgnoreCase(fileHash);
        }
    }

    private String getPatchFileName() {
        return service.getPackageName() + "_.patch";
    }

    /**
     * Each file is deleted only if present, and delete results are ignored.
     */
    public void deleteTempFiles() {
        // delete download file
        String newFileName = getApkFileName(service);
        String patchFileName = getPatchFileName();

        File newApkFile = new File(service.getFilesDir(), newFileName);

        if (newApkFile.exists()) {
            newApkFile.delete();
        }

        File patchFile = new File(service.getFilesDir(), patchFileName);

        if (patchFile.exists()) {
            patchFile.delete();
        }
    }

    /**
     * Must run before download and isUpdatePackageReady, which read these fields.
     */
    public void setTarget(String targetUrl, String packageHash,
            String expectedHashCode) {
        url = targetUrl;
        this.packageHash = packageHash;
        this.expectedHash = expectedHashCode;
    }

    public void installApk() {
        Intent install = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service rather
        // than an activity.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.setDataAndType(Uri.fromFile(new File(service.getFilesDir(),
                getApkFileName(service))),
                "application/vnd.android.package-archive");
        service.startActivity(install);
    }

	/**
	 * 下载
	 * @return 是否下载成功
	 */
	public boolean download() {
		// Only the hash check and, for patches, the patch step set result.
		boolean result = false;
        // Stays empty unless the status is 200 and the URL suffix is known.
        String downloadFileName = "";
		RequestBuilder builder = new RequestBuilder(url);
		HttpExecutor executor = builder.build();
		DataOutputStream out = null;
		DataInputStream in = null;
		try {
			Logger.debug("Download", "begin to download target: " + url);

            HttpResponse response = executor.execute().response;
            // Read before the status check, but used only on a 200 response.
            Header length = response.getFirstHeader("Content-Length");

			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				in = new DataInputStream(response.getEntity().getContent());
				// A missing or empty Content-Length gives a total of 0. A non-numeric value throws
				// and is caught below before any file is opened.
				int total = Integer.parseInt(length == null || TextUtils.isEmpty(length.getValue()) ? "0" : length.getValue());
                this.service.onProgress(0, total);
                // For example, a URL ending in .patch is stored as <package>_.patch. Any other
                // ending returns false, and the finally block still closes the input stream.
                if (url.endsWith(".apk")) {
                    downloadFileName = getApkFileName(service);
                } else if (url.endsWith(".patch")) {
                    downloadFileName = getPatchFileName();
                } else {
                    return false;
                }

				// openFileOutput writes into getFilesDir, the same directory the File objects
				// below read from.
				out = new DataOutputStream(service.openFileOutput(downloadFileName, Context.MODE_WORLD_READABLE));

				byte[] buffer = new byte[4096];
				int num = 0;
				int bytesum = 0;
				// Copies in 4096-byte chunks and reports the running byte count after each one;
				// with a total of 0, the service gets counts against zero.
				while ((num = in.read(buffer)) > 0) {
					out.write(buffer, 0, num);
					bytesum += num;
                    this.service.onProgress(bytesum, total);
				}
			}
		} catch (Exception e) {
			// Failures are only logged; a truncated file is rejected by the hash check below
			// rather than here.
			Logger.error(getClass().getSimpleName(), e.toString());
		} finally {
			// Output closes before input, and an exception while closing out skips closing in.
			try {
				if(out != null){
					out.close();
				}
				if(in != null){
					in.close();
				}
			} catch (IOException e) {
				Logger.error(getClass().getSimpleName(), e.toString());
			}
		}
        File downloadFile = new File(service.getFilesDir(), downloadFileName);
        // check downloaded package
        Logger.debug("Download", "isDownloadSuccess expected file hash: " + expectedHash);
        // Without an expected hash nothing can be verified, so the download counts as failed.
        if (!TextUtils.isEmpty(expectedHash)) {
            Logger.debug("Download", "isDownloadSuccess expected file hash: " + expectedHash);

            result = isFileValid(downloadFile, expectedHash);
        } else {
            Logger.debug("Download", "isDownloadSuccess invalid expected hash");

            result = false;
        }

        if (result && downloadFileName.endsWith(".patch")) {
            // The running app's installed APK is the base the patch is applied to.
            String oldFilePath = service.getPackageCodePath();
            File newApk = new File(service.getFilesDir(), getApkFileName(service));
            if (newApk.exists()) {
                newApk.delete();
            }
            String newFilePath = newApk.getAbsolutePath();
            String patchFilePath = new File(service.getFilesDir(),
                    downloadFileName)
                    .getAbsolutePath();
            Logger.debug("Download", "download: patch found, oldPath: "
                    + oldFilePath + ", newPath: " + newFilePath
                    + ", downloadFile: " + patchFilePath);

            // Only a return of 0 counts as success; any other code makes download return false.
            int ret = BSPatch.applyBSPatch(oldFilePath, newFilePath,
                    patchFilePath);
            Logger.debug("Download", "download: resultCode: " + ret);

            if (ret == 0) {
                result = true;
            } else {
                result = false;
            }

            if (result) {
                // patch update success, set newApk file
                // readable
                UpdatePrefs.getInstance(service);
                String updateKey = UpdatePrefs.getUpdateKey();
                LorviRenAnalytics.trackEvent("update_client", "partial_update", updateKey);
                Logger.error("beluga_show", "update_client-->partial_update-->" + updateKey);

                // Makes the patched .apk readable by every user, not just its owner (second
                // argument false), so the installer app can open it.
                new File(newFilePath).setReadable(true, false);
            }
        } else if (result) {
            UpdatePrefs.getInstance(service);
            String updateKey = UpdatePrefs.getUpdateKey();
            LorviRenAnalytics.trackEvent("update_client", "full_update", updateKey);
            Logger.error("beluga_show", "update_client-->full_update-->" + updateKey);
        }
		return result;
	}

    public boolean isUpdatePackageReady() {
        // Checks the final .apk against packageHash, so after a patch it verifies the rebuilt
        // file, not the download.
        return isUpdateSuccess(new File(service.getFilesDir(),
                getApkFileName(service)));
    }

	/**
	 * 更新包确认，检查已下载的安装包是否完整
	 * @return 安装包是否可用
	 */
	private boolean isUpdateSuccess(File downloadFile) {
        // TimingLogger records only when verbose logging is on for its tag; otherwise the split
        // and dump do nothing.
        TimingLogger perfLogger = new TimingLogger("TimingLogger",
                "isUpdatePackageReady");

        boolean result;

        String expectedFileHash = packageHash;

        if (!TextUtils.isEmpty(expectedFileHash)) {
            Logger.debug("Download", "isUpdatePackageReady package hash: "
                    + expectedFileHash);

            result = isFileValid(downloadFile, expectedFileHash);
        } else {
            Logger.debug("Download", "isUpdatePackageReady invalid hash");

            result = false;
        }

        perfLogger.addSplit("isFileCorrect");

        perfLogger.dumpToLog();

		return result;
	}
}
