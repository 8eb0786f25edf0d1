/*
 * Downloads one pack's zip archive on a background thread into a folder named after the pack on
 * external storage, unzips it, and reports progress and the result to a DownloadListener on the
 * main thread. downloadFile, unzip and onPostExecute share the downloadComplete flag: the download
 * sets it when every byte has arrived, unzip resets it and sets it again only when entries are
 * extracted without error, and onPostExecute copies it into the item. A pack that ends without the
 * flag set has its folder deleted.
 */
package com.renlara.selfieplus.pip.store;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.renlara.selfieplus.R;
import com.renlara.selfieplus.pip.LoadEffectDetailAsync;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadAynscTask extends AsyncTask<Void,Integer,Void> {
    PackItem item;
    Context context;
    boolean downloadComplete = false;
    boolean cancelled = false;
    /**
     * Root of all packs: the external storage root, then the app name, then .pip; created in the
     * constructor if missing.
     */
    String baseDir=null;
    DownloadListener listener;
    public DownloadAynscTask(PackItem item, Context context,DownloadListener listener) {
        this.context=context;
        this.item=item;
        this.listener=listener;
        baseDir= Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+context.getResources().getString(R.string.app_name)+"/.pip";
        File folder=new File(baseDir);
        if(!folder.exists())
        folder.mkdirs();

    }




    @Override
    protected Void doInBackground(Void[] params) {


        File subFolder=new File(baseDir+"/"+item.getName());
        if(!subFolder.exists()){
            subFolder.mkdirs();
        }

        // The archive lands at baseDir/name/name.zip and is unzipped into baseDir itself, so the
        // entry paths decide where files go.
        downloadFile(item.getSource(),baseDir);
        if (downloadComplete)
        unzip(baseDir+"/"+item.getName()+"/"+item.getName()+".zip",baseDir+"/");
        // A pack that failed leaves no folder, since its folder marks it downloaded.
        if (!downloadComplete)
            LoadEffectDetailAsync.deleteDirectory(subFolder.getPath());

        return null;
    }

    public void downloadFile(String url, String outputPath)
    {

            InputStream in = null;
            OutputStream out = null;
            HttpURLConnection conn = null;

        try {

            URL packUrl = new URL(url);


            conn = (HttpURLConnection) packUrl.openConnection();


            conn.connect();


            // Any status but 200 returns with downloadComplete still false.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }


            // -1 when the server sends no length.
            int fileLength = conn.getContentLength();


            in = conn.getInputStream();


            File folder=new File(outputPath+"/"+item.getName());
            if(!folder.exists()){
                folder.mkdirs();
            }
            String fileName=outputPath+"/"+item.getName()+"/"+item.getName()+".zip";
            out = new FileOutputStream(fileName);

            int count = 0;
            long total = 0;
            byte data[] = new byte[4096];
            while ((count = in.read(data)) != -1) {


                if (isCancelled()) {
                    in.close();

                }

                total = total + count;

                // Percent done, e.g. 2048 of 8192 bytes gives 25; total is a long, so total times
                // 100 stays in range for large files.
                if (fileLength > 0)
                {
                    publishProgress((int) (total * 100 / fileLength));
                }

                out.write(data, 0, count);


                // Set only when the byte count matches the declared length exactly.
                if(total==fileLength)
                    downloadComplete=true;
            }
            // Without a length (e.g. chunked), the download is complete when the stream ends.
            if (fileLength < 0)
                downloadComplete = true;
        }
        catch (Exception e) {
            // Errors are only logged; the flag keeps whatever the loop had set.
            Log.d("Tag", "Exp" + e.getMessage());

        }

        finally {

            try {
                if (out != null)
            out.close();
                if (in != null)
                    in.close();
            }
            catch (IOException e) {
                Log.d("Tag", "Exp" + e.getMessage());
            }

            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    @Override
    protected void onPostExecute(Void aVoid) {

        super.onPostExecute(aVoid);
        // The listener hears of the end either way; the item says whether the pack is ready.
        item.setDownloaded(downloadComplete);
        listener.onPackReady(item);

    }



    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Forwards the percentage to the listener on the main thread.
        listener.onProgressChanged(values[0]);


    }


    public void unzip(String file,String outputPath)
    {
        try (FileInputStream fis = new FileInputStream(file);
             ZipInputStream zis = new ZipInputStream(fis)) {
            BufferedInputStream bis = new BufferedInputStream(zis);
            ZipEntry ze;
            // The pack is ready once an entry is extracted and the archive read to its end.
            downloadComplete = false;
            while ((ze = zis.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());

                // Entries that resolve outside outputPath, such as ones containing '../', are
                // skipped.
                File target = resolveEntry(ze.getName(), outputPath);
                if (target == null) {
                    Log.w("Decompress", "Skipping " + ze.getName());
                    continue;
                }

                if(ze.isDirectory()) {
                    _dirChecker(ze.getName(),outputPath);
                } else {
                    try (FileOutputStream fout = new FileOutputStream(target);
                         BufferedOutputStream bos = new BufferedOutputStream(fout)) {
                        byte[] buffer = new byte[1024];
                        int count=0;

                        // Reads the current entry through the buffered stream until it reports the
                        // entry's end.
                        while ((count = bis.read(buffer, 0, 1024)) >= 0)  {
                            bos.write(buffer, 0, count);
                        }

                        bos.close();
                        zis.closeEntry();
                        fout.close();
                    }
                }
                downloadComplete = true;

            }
            zis.close();
        } catch(Exception e) {
            // Any error marks the whole pack as failed, even when earlier entries were already
            // written.
            downloadComplete = false;
            Log.e("Decompress", "unzip", e);
        }
    }

    /**
     * Joins name to outputPath by plain concatenation, so outputPath must end with a separator, as
     * doInBackground's does; returns the canonical file only when it is outputPath itself or lies
     * inside it, else null.
     */
    private File resolveEntry(String name, String outputPath) throws IOException {
        File base = new File(outputPath).getCanonicalFile();
        File target = new File(outputPath + name).getCanonicalFile();
        if (target.equals(base) || target.getPath().startsWith(base.getPath() + File.separator)) {
            return target;
        }
        return null;
    }

    /**
     * Makes the folder for a directory entry, along with any missing parents.
     */
    private void _dirChecker(String dir,String outputPath) {
        File f = new File(outputPath+dir);
        if(!f.isDirectory()) {
            f.mkdirs();
        }
    }


}
