/*
 * Brings a caller-supplied map of stock codes to prices up to date from a daily exchange price
 * CSV, downloading the file again only when the copy on disk is judged stale. execute starts a
 * chain that picks the latest weekday, compares it with the stored download date, and then either
 * downloads and reads or just reads. Reading loads the shared code-to-rows map, after which
 * SetCurrentPriceTask writes close prices into codePriceMap and reports completion through
 * taskCompleteInterface. nseRequestDate and numOfDays are shared across the chain: each failed
 * read moves the request date back one day, and retries stop after seven days.
 */
package com.dorravex.custom.curprice;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.custom.FileDownloader;
import com.dorravex.data.AppConstant;
import com.dorravex.data.ApplicationData;
import com.dorravex.interfaces.TaskCompleteInterface;
import com.nortevia.dorravex.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class NSEStocksCurPriceTask {

	private TaskCompleteInterface taskCompleteInterface;
	private Activity activity;
	/**
	 * Whole days between now and nseRequestDate, set only after a failure; once it reaches 7,
	 * readNSEStockPriceFile reports completion at once instead of reading.
	 */
	private int numOfDays = 0;
	private ApplicationData appData = ApplicationData.getSharedInstance();
	/**
	 * Filled in place on a background thread; the caller's map object itself receives the prices.
	 */
	private HashMap<String, Double> codePriceMap = null;
	/**
	 * Starts as the construction time and only moves backwards, to skip weekends or to retry an
	 * earlier day.
	 */
	private Date nseRequestDate;

	public NSEStocksCurPriceTask(Activity activity,
			TaskCompleteInterface taskCompleteInterface,
			HashMap<String, Double> codePriceMap) {
		this.activity = activity;
		this.taskCompleteInterface = taskCompleteInterface;
		this.codePriceMap = codePriceMap;
		nseRequestDate = new Date();
	}

	public void execute() {
		checkForNSEStockPriceFile();
	}

	/**
	 * Returns true (download) when the file or the stored read time is missing or unparsable, or
	 * when the last read was on an earlier day. For a read earlier today, it returns false before
	 * 5 PM; after 5 PM it returns false only if that read was after 5 PM and the stored file date
	 * is today. For example, a read at 10 AM with the current time 6 PM gives true. Any exception
	 * leaves result at true.
	 */
	private boolean shouldDownloadFile(String stockPriceFilePath) {
		boolean result = true;
		try {
			// Check if file exists and date of file
			boolean stockPriceFile = (new File(stockPriceFilePath)).exists();

			AppDebugLog
					.println("stockPriceFile In shouldDownloadFile : "
							+ stockPriceFile + " : " + stockPriceFilePath);

			String latestFileDownloadDateTime = appData.getStockPriceReadDate();

			// File or Downloaded file is not available
			if (!stockPriceFile || latestFileDownloadDateTime == null
					|| latestFileDownloadDateTime.length() == 0) {
				return true;
			}

			Date lastPriceReadDateDateTime = appData.getDateFromDateString(
					AppConstant.dateTimeFormat, latestFileDownloadDateTime);

			if (lastPriceReadDateDateTime == null) {
				return true;
			}

			// Formatting and then parsing with dateFormat keeps only the fields that format
			// carries, so the comparisons below ignore the time of day.
			Date lastPriceReadDate = appData.getDateFromDateString(
					AppConstant.dateFormat, appData.getDateStringFromDate(
							AppConstant.dateFormat, lastPriceReadDateDateTime));

			if (lastPriceReadDate == null) {
				return true;
			}

			Date currentDate = appData.getDateFromDateString(
					AppConstant.dateFormat, appData.getDateStringFromDate(
							AppConstant.dateFormat, new Date()));

			AppDebugLog
					.println("dates In shouldDownloadFile : " + currentDate
							+ " : " + lastPriceReadDate + " : "
							+ lastPriceReadDateDateTime);

			// Downloaded file is old. No need to check for current time
			if (currentDate.after(lastPriceReadDate)) {
				return true;
			} else if (!currentDate.equals(lastPriceReadDate)) {
				// File is available.
				return false;
			}

			// From here onward downloaded file date is equals to current date
			Date currentTime = appData.getDateFromDateString(
					AppConstant.timeFormat, appData.getDateStringFromDate(
							AppConstant.timeFormat, new Date()));

			Date lastPriceReadTime = appData.getDateFromDateString(
					AppConstant.timeFormat, appData.getDateStringFromDate(
							AppConstant.timeFormat, lastPriceReadDateDateTime));

			// Latest price file is taken as available from 05:00 PM. So check
			// current time is after 05:00 PM if yes may be we need to refresh
			// file to get latest file.
			Date latestPriceAvailableTime = appData.getDateFromDateString(
					AppConstant.timeFormat, "05:00 PM");

			AppDebugLog.println("latestPriceAvailableTime In shouldDownloadFile : " + latestPriceAvailableTime + " : " + currentTime + " : " + lastPriceReadTime);

			boolean isTimeToDownloadLatestFile = false;
			if (latestPriceAvailableTime != null && !currentTime.before(latestPriceAvailableTime)) {
				isTimeToDownloadLatestFile = true;
			}

			AppDebugLog.println("isTimeToDownloadLatestFile In shouldDownloadFile : " + isTimeToDownloadLatestFile);

			// Not time to download latest file
			if (!isTimeToDownloadLatestFile) {
				return false;
			}

			boolean isAlreadyDownloaded = false;

			if (lastPriceReadTime.after(latestPriceAvailableTime)) {
				isAlreadyDownloaded = true;
			}

			AppDebugLog.println("isAlreadyDownloaded In shouldDownloadFile : " + isTimeToDownloadLatestFile);

			if (isAlreadyDownloaded) {
				String latestStockPriceFileDate = appData.getStockPriceFileDate();

				Date fileDate = null;
				boolean latestFileAvailable = false;
				if (latestStockPriceFileDate != null && latestStockPriceFileDate.length() > 0) {
					fileDate = appData.getDateFromDateString(AppConstant.dateFormat, latestStockPriceFileDate);
					latestFileAvailable = fileDate.equals(currentDate);
				}

				AppDebugLog.println("latestFileAvailable In shouldDownloadFile : "
								+ latestFileAvailable + " : " + fileDate + " : "
								+ currentDate);

				// Latest file already available, no need to download it again.
				if (latestFileAvailable) {
					result = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppDebugLog.println("Exception in shouldDownloadFile : "
					+ e.getLocalizedMessage());
		}

		return result;
	}

	/**
	 * Moves nseRequestDate back past Saturday (7) and Sunday (1). For example, Sunday steps to
	 * Saturday and then to Friday, and Saturday steps to Friday. The adjusted date persists in the
	 * field for later retries.
	 */
	private String getLastAvailableBhavcopyDownloadDate() {
		String appFormat = appData.getDateStringFromDate(
				AppConstant.bhavCopydateFormat, this.nseRequestDate);

		Calendar cal = Calendar.getInstance();
		cal.setTime(this.nseRequestDate);

		if (cal.get(Calendar.DAY_OF_WEEK) == 1
				|| cal.get(Calendar.DAY_OF_WEEK) == 7) {
			// Sunday, Saturday
			while (cal.get(Calendar.DAY_OF_WEEK) == 1
					|| cal.get(Calendar.DAY_OF_WEEK) == 7) {
				cal.add(Calendar.DAY_OF_YEAR, -1);
			}

			// Pass new date for other checks
			this.nseRequestDate = cal.getTime();
		}

		appFormat = appData.getDateStringFromDate(
				AppConstant.bhavCopydateFormat, this.nseRequestDate);

		return appFormat;
	}

	/**
	 * Entry point of each attempt, and it is run again after every failed read. When the target
	 * weekday string equals the stored bhavcopy download date, the file is only read.
	 */
	private void checkForNSEStockPriceFile() {
		String stockPriceFilePath = appData.getDocDirectory() + File.separator + "NSEPrice.csv";

		appData.setStockPricesFilePath(stockPriceFilePath);

		String lastFileDownloadDate = getLastAvailableBhavcopyDownloadDate();
		String appFormat = appData.getBhavCopyDownloadDate();

		AppDebugLog.println("Last File Download Date : " + appFormat + " - "
				+ lastFileDownloadDate);

		// equalsIgnoreCase throws if no download date has been stored; the exception is not caught
		// here.
		if (lastFileDownloadDate.equalsIgnoreCase(appFormat)) {
			readNSEStockPriceFile();
		} else {
			String file = "https://archives.nseindia.com/products/content/sec_bhavdata_full_"
					+ lastFileDownloadDate + ".csv";

			boolean isToBeDownloaded = shouldDownloadFile(stockPriceFilePath);

			AppDebugLog.println("shouldDownloadFile In checkForNSEStockPriceFile : " + isToBeDownloaded);

			boolean isConnected = appData.isNetworkAvailable();

			// An empty stored download date forces a download even when shouldDownloadFile says no
			// or the network is down.
			if ((isToBeDownloaded && isConnected)
					|| appFormat.length() == 0) {

				// Download file.
				downloadNSEStockPriceFile(file, stockPriceFilePath);
			} else {
				// Read already downloaded file
				readNSEStockPriceFile();
			}
		}
	}

	/**
	 * After a failed read, deletes the possibly partial file and retries one day earlier.
	 * numOfDays truncates the elapsed milliseconds to whole days; because the start date is taken
	 * at construction, the seventh step back gives 7 and ends the retries.
	 */
	private void fileDownloadFailed() {
		// Delete Existing downloaded file as there may be chance of partially downloaded file.
		File file =  new File(appData.getStockPricesFilePath());
		if(file.exists()) {
			file.delete();
		}

		AppDebugLog.println("File Download Failed : " + this.nseRequestDate);
		Calendar cal = Calendar.getInstance();
		cal.setTime(this.nseRequestDate);
		cal.add(Calendar.DATE, -1);
		this.nseRequestDate = cal.getTime();

		Date current = new Date();

		long diff = current.getTime() - this.nseRequestDate.getTime();

		this.numOfDays = (int) (diff / (1000 * 60 * 60 * 24));

		// At 7 or more, readNSEStockPriceFile completes the task through its numOfDays check, so
		// the chain ends rather than recursing further.
		if (this.numOfDays >= 7) {
			readNSEStockPriceFile();
		} else {
			checkForNSEStockPriceFile();
		}
	}

	private void downloadNSEStockPriceFile(String url, String filePath) {
		// execute this when the downloader must be fired
		DownloadNSEFileTask downloadTask = new DownloadNSEFileTask();

		// From API 11, the thread pool executor is chosen so that this task can run alongside
		// other AsyncTasks instead of waiting in the serial queue.
		if (android.os.Build.VERSION.SDK_INT >= 11) {

			downloadTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { url, filePath });
		} else {
			downloadTask.execute(new String[] { url, filePath });
		}
	}

	private class DownloadNSEFileTask extends AsyncTask<String, Void, Void> {

		private boolean isFileDownloaded = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... arg0) {
			String nseStockPriceFileUrl = arg0[0];
			String stockPriceFilePath = arg0[1];

			FileDownloader downloader = new FileDownloader(activity,
					nseStockPriceFileUrl, stockPriceFilePath);

			isFileDownloaded = downloader.downloadFile();

			return null;
		}

		/**
		 * Runs on the main thread once the download has finished, whether or not it succeeded;
		 * readNSEStockPriceFile then decides from the stored file date.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			readNSEStockPriceFile();
		}
	}

	private class ReadCSVFileTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Builds the shared code-to-rows map only if it is empty, and then stamps the current
		 * date-time as the read time that shouldDownloadFile checks on the next run.
		 */
		@Override
		protected Void doInBackground(String... params) {

			if (appData.getNseStockCodeRowsMap().size() <= 0) {
				appData.setNSEStockCodeRowsMap();
			}

			appData.setStockPriceReadDate(appData.getDateStringFromDate(
					AppConstant.dateTimeFormat, Calendar.getInstance()
							.getTime()));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			setCurrentPrice();
		}
	}

	/**
	 * An empty stored price-file date is treated as a failed download and leads to
	 * fileDownloadFailed. Otherwise the date is saved in bhavcopy format, so the next check can
	 * skip the download, and then the rows are loaded.
	 */
	private void readNSEStockPriceFile() {
		try {

			// Unable to download Latest NSE Price File
			if (this.numOfDays >= 7) {
				if (taskCompleteInterface != null) {
					taskCompleteInterface.taskCompleted(1);
				}
				return;
			}

			String downloadedFileDate = appData.getNSEPriceFileDate();

			AppDebugLog.println("Download File Date : " + downloadedFileDate);
			if (downloadedFileDate.length() > 0) {
				Date fileDate = appData.getDateFromDateString(
						AppConstant.dateFormat, downloadedFileDate);

				// File download date
				String stockPriceFileDownloadDate = appData
						.getDateStringFromDate(AppConstant.bhavCopydateFormat,
								fileDate);

				if (stockPriceFileDownloadDate.length() > 0) {
					appData.setBhavCopyDownloadDate(stockPriceFileDownloadDate);
				}

				// Load the stock rows if not loaded yet

				ReadCSVFileTask task = new ReadCSVFileTask();

				if (android.os.Build.VERSION.SDK_INT >= 11) {

					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}
			} else {
				fileDownloadFailed();
			}
		} catch (Exception e) {
		}
	}

	public void setCurrentPrice() {

		SetCurrentPriceTask task = new SetCurrentPriceTask();

		if (android.os.Build.VERSION.SDK_INT >= 11) {

			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Looks up each code from codePriceMap in the shared rows map and writes the parsed close
	 * price back. Codes that are not found or have no usable price keep their old value.
	 */
	private class SetCurrentPriceTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<String> keys;

		/**
		 * Column positions within each CSV row: column 1 is matched against the series list, and
		 * column 8 is parsed as the price.
		 */
		private int INDEX_SERIES = 1;
		private int INDEX_CLOSE_PRICE = 8;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.keys = new ArrayList<>();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			HashMap<String, ArrayList<String[]>> nseStockCodeRowsMap = appData.getNseStockCodeRowsMap();

			keys.clear();
			// keys is a snapshot, so the loop is not affected by the puts made into codePriceMap
			// below.
			keys.addAll(codePriceMap.keySet());
			codePriceMap.remove(keys);
			for (int i = 0; i < keys.size(); i++) {
				String stockCode = keys.get(i);

				// Stock not found
				if (!nseStockCodeRowsMap.containsKey(stockCode)) {
					continue;
				}

				// Rows for the stock code; with several rows, the row is
				// picked by the first matching series from resources.
				ArrayList<String[]> rows = nseStockCodeRowsMap.get(stockCode);
				String[] stockCodeRow = null;
				if (rows != null && rows.size() == 1) {
					stockCodeRow = rows.get(0);
				} else {
					// Series are tried in the order of the resource array, and the first series
					// that matches any row wins. For example, if series A is listed before series
					// B and both have rows, the row for A is used.
					String[] stockPriceSeries = activity.getResources().getStringArray(R.array.stock_price_series);

					boolean found = false;
					for (String series : stockPriceSeries) {
						found = false;
						if (rows != null) {
							for (String[] stockRow : rows) {
								if (stockRow == null || stockRow.length <= INDEX_SERIES) {
									continue;
								}

								String rowSeries = stockRow[INDEX_SERIES];

								if (rowSeries != null) {
									rowSeries = rowSeries.trim();
								}

								if (rowSeries.equalsIgnoreCase(series)) {
									found = true;
									stockCodeRow = stockRow;
									break;
								}
							}
						}
						if (found) {
							break;
						}
					}
				}

				if (stockCodeRow != null && stockCodeRow.length > INDEX_CLOSE_PRICE) {
					String stockPriceStr = stockCodeRow[INDEX_CLOSE_PRICE];

					if (stockPriceStr.length() > 0) {
						// A parse failure leaves stockPrice at 0, and only positive values are
						// stored, so zero and negative prices are skipped as well.
						double stockPrice = 0;
						try {
							stockPrice = Double.parseDouble(stockPriceStr);
						} catch (Exception ex) {
							ex.printStackTrace();
							AppDebugLog.println("Exception In doInBackground of SetCurrentPriceTask : " + ex.getLocalizedMessage());
						}

						if (stockPrice > 0) {
							codePriceMap.put(stockCode, stockPrice);
						}
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (taskCompleteInterface != null) {
				taskCompleteInterface.taskCompleted(1);
			}
		}
	}

	/**
	 * Appends a newline after every line, including the last one; an empty stream gives an empty
	 * string. Closing the reader also closes the stream.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		reader.close();
		return sb.toString();
	}

	public static String getStringFromFile(String filePath) throws Exception {
		File fl = new File(filePath);
		FileInputStream fin = new FileInputStream(fl);
		String ret = convertStreamToString(fin);
		// Make sure you close all streams.
		fin.close();
		return ret;
	}
}
