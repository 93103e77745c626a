/*
 * Runs one resumable HTTP download on its own thread for an HttpDownloadTaskRunner. run() holds
 * the runner's sharedLock for the whole transfer. It loads resume state, ensures the directory,
 * then calls download() repeatedly with a one-second pause until cancelled or the runner reports
 * Completed. download() requests bytes from the saved offset onward and passes each chunk to the
 * runner. cancel() sets the stopped flag, which is checked between steps.
 */
package com.jalnorio.download;

import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloadThread extends  Thread{
	HttpDownloadTaskRunner runner;
	/**
	 * Set from another thread by cancel(); checked between network steps and after each chunk.
	 */
	boolean stopped = false;
	/**
	 * Counts IOExceptions in a row; it is reset after every chunk written, so only failures
	 * without progress in between add up.
	 */
	int failCount = 0;
	
	HttpDownloadThread(HttpDownloadTaskRunner runner)
	{
		this.runner = runner;
	}
	
	@Override
	public void run() {
		// Any other code synchronizing on sharedLock waits until this download has ended and the
		// file is closed.
		synchronized(runner.sharedLock)
		{
			try
			{
				{
					if(stopped) return;
					runner.loadResume();
					runner.ensureDir();
				}
				while (!stopped)
				{
					download();
					if( stopped) break;
					// Otherwise the attempt failed or the stream broke, so it retries after a
					// pause.
					if(runner.getDownloadState() == DownloadState.Completed) break;						
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						Log.d("HttpDownloadTask",Log.getStackTraceString(e));
					}					
				}
			}
			catch(DownloadException ex)
			{
				// Only logged, since this exception ends the download through the runner.
				Log.d("HttpDownloadTask",Log.getStackTraceString(ex));
			}
			catch(Exception ex)
			{
				Log.e("HttpDownloadTask",Log.getStackTraceString(ex));
				// Anything unexpected is recorded on the runner as its error state.
				runner.setError("not catch exception " + ex.getMessage());
			}
			finally
			{				
				try
				{
					// Runs on every exit, including the early return when already stopped, so
					// buffered data reaches the file.
					runner.flush();
					runner.closeFile();
				}
				catch(IOException e)
				{
					Log.e("HttpDownloadTask",Log.getStackTraceString(e));
				}
			}	
		}
	}
	
	void download() throws DownloadException
	{
		if(stopped) return;

		HttpURLConnection connection = null;
		InputStream is = null;				
		try
		{	
			URL url = new URL(runner.url);
			connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(2000);
			connection.setReadTimeout(2000);
			// resume from the bytes already on disk
			connection.setRequestProperty("Range", "bytes=" + runner.resume.downloadSize +"-");
			int responseCode = connection.getResponseCode();
			// 416 means the saved offset is already at or past the end, so the file is taken as
			// complete.
			if(responseCode == 416)
			{
				runner.markCompleted();
				return;
			}
				
			if(responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL)
			{
				runner.fail("http service return " + responseCode);
			}
			// A 200 carries the whole file, whatever Range asked, so it is written from the start.
			if(responseCode == HttpURLConnection.HTTP_OK) runner.resume.downloadSize = 0;
			
			String contentRange = connection.getHeaderField("Content-Range");		
			if(contentRange != null)
			{
				try
				{
					// The total is taken after the last slash, e.g. "bytes 100-999/1000" gives
					// 1000; a value that does not parse leaves totalSize unchanged.
					runner.resume.totalSize = Integer.parseInt(contentRange.substring(contentRange.lastIndexOf("/") + 1));
					runner.syncProgress();
				}
				catch(Exception ex)
				{
					
				}
			}
			String type = connection.getHeaderField("Content-Type");
			if(type != null)
			{
				runner.setExt(MimeTypeMap.getSingleton().getExtensionFromMimeType(type));				
			}
			runner.setExt(MimeTypeMap.getFileExtensionFromUrl(runner.url));
			if(stopped) return;

			is = connection.getInputStream();
			if(stopped) return;
			
			byte[] buffer = new byte[1024];
			int count = 0;
			while((count = is.read(buffer)) != -1)
			{
				runner.writeData(buffer, 0, count);
				runner.flushIfNeeded();
				failCount = 0;	
				if(stopped) return;
			}
			runner.markCompleted();
			return;
		}
		catch(IOException ex)
		{				
			failCount++;
			// The eleventh failure in a row hands the download to fail(); earlier ones return, and
			// run() retries a second later.
			if(failCount > 10) runner.fail("too many failed times!");
			
			Log.d("HttpDownloadTask", "IOException:" + runner.url);
		}
		finally
		{
			if(is != null)
				try
				{
					is.close();
				}
				catch(IOException ex)
				{}
			if(connection != null)	connection.disconnect();
		}
	}
	
	public void cancel()
	{
		// The interrupt cuts short the one-second sleep in run().
		stopped = true;
		this.interrupt();
	}	

}
