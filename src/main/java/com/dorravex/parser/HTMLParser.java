/*
 * Reads subscription tables from exchange web pages (NSE or BSE layouts) with jsoup, fills the
 * categories of a LiveSubscription, works out subscription ratios and totals, and writes the
 * overall figure back to the offering held in ApplicationData. parseLiveSubscriptionResponse
 * downloads the pages itself. parseMainIPOSubscriptionData and parseSMEIPOSubscriptionResponse
 * work on HTML that has already been fetched. parseBSEStockPriceResponse fills a stock code map.
 * Category ids used throughout are 0 QIB, 1 NII, 2 RII, 3 employees, 4 shareholders, 5 total and
 * 999 combined. The static fields currentOffering and TAG_BID_SHARES_INDEX are shared by every
 * call, so concurrent calls see each other's values.
 */
package com.dorravex.parser;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.AppConstant;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.offering.IPO;
import com.dorravex.data.offering.LiveSubscription;
import com.dorravex.data.offering.NCDBond;
import com.dorravex.data.offering.OFSSection;
import com.dorravex.data.offering.RightIssues;
import com.dorravex.data.offering.SMEIPO;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HTMLParser {
	
	/**
	 * Phrase that marks the last-update row. The time is the text that follows this phrase in that
	 * row's first td cell.
	 */
	private static final String TAG_LAST_UPDATE_NSE = "as on";
	private static final String TAG_LAST_UPDATE_BSE = "Last updated on";
	
	private static final String TAG_TABLE = "table";
	private static final String TAG_TABLE_ROW = "tr";
	private static final String TAG_TABLE_COLUMN = "td";
	private static final String TAG_TABLE_HEADER = "th";
	
	/**
	 * Substrings matched case-insensitively against a whole row's text to pick its category. The
	 * employee wording differs between the two exchanges.
	 */
	private static final String TAG_QIB = "QIBs";
	private static final String TAG_NII = "Non Institutional Investors";
	private static final String TAG_RII = "Retail Individual Investors";
	private static final String TAG_EMP_NSE = "Employees";
	private static final String TAG_EMP_BSE = "Employee Reserved";
	private static final String TAG_SHARE_HOLDERS = "Shareholder";
	
	/**
	 * Indexes below count only td cells of a row, so th cells never shift them.
	 */
	private static final int TAG_LAST_UPDATE_INDEX = 0;
	
	private static final String TAG_OFFERED_SHARES = "shares offered";
	/**
	 * Offered shares are read from td cell 2 of a category row.
	 */
	private static int TAG_OFFERED_SHARES_INDEX = 2;
	
	private static final String TAG_BID_SHARES = "shares bid for";
	/**
	 * Not final: the SME paths overwrite it with the position of the "shares bid for" header, and
	 * parseIPOLiveSubscription puts it back to 3. Because it is static, the value left by one call
	 * is used by the next.
	 */
	private static int TAG_BID_SHARES_INDEX = 3;
	
	private static final String TAG_NO_OF_TIMES = "times of total meant for the category";
	/**
	 * The number of times subscribed is read from td cell 4 of a category row.
	 */
	private static int TAG_NO_OF_TIMES_INDEX = 4;
	
	/**
	 * Matched case-sensitively, so only a capitalised "Total" selects the total row, and only for
	 * non-SME data.
	 */
	private static final String TAG_TOTAL = "Total";

	/**
	 * Offering passed to the most recent subscription entry point. updateOfferingRecord casts it
	 * by the current offering id, so the two must agree or a ClassCastException follows.
	 */
	private static Object currentOffering = null;
	
	/**
	 * Splits the "~" separated URL list into at most one NSE and one BSE address, then parses NSE
	 * first and BSE second. parseURLData adds bids and times onto stored values, so each category
	 * ends with the sum of both exchanges. Offered shares are replaced, so the BSE value wins for
	 * rows found on both pages. A null subscription or an empty URL string does nothing.
	 */
	private static void parseIPOLiveSubscription(ApplicationData appData,
			LiveSubscription liveSubscription, String subscriptionUrl) throws IOException {
		
		AppDebugLog.println("In parseIPOLiveSubscription : " + liveSubscription + " : " + subscriptionUrl);
		
		if (liveSubscription != null && subscriptionUrl.length() > 0) {

			// SME parsing may have left a header-derived index; main-board pages use fixed column
			// 3.
			TAG_BID_SHARES_INDEX = 3;
			
			String[] splitURLs = subscriptionUrl.split("~");
			
			if (splitURLs.length > 0) {
				
				// The first entry counts as BSE only if it contains "bseindia" in any case;
				// otherwise it is NSE. For "nse-url~bse-url", NSE comes from entry 0 and BSE from
				// entry 1 because entry 1 lacks "nseindia".
				boolean haveBSE = isMatchFound(splitURLs[0], "bseindia", false);
				String bseIndiaURL = haveBSE ? splitURLs[0] : "";
				String nseIndiaURL = haveBSE ? "" : splitURLs[0];
				
				if (splitURLs.length > 1) {

					boolean haveNSE = isMatchFound(splitURLs[1], "nseindia", false);
					if (haveNSE) {
						nseIndiaURL = splitURLs[1];
					} else {
						bseIndiaURL = splitURLs[1];
					}
				}
				
				AppDebugLog.println("bseUrl In parseIPOLiveSubscription : " + bseIndiaURL);
				AppDebugLog.println("nseUrl In parseIPOLiveSubscription : " + nseIndiaURL);
				
				// Values from an earlier pass are cleared so that only this pass's exchanges are summed.
				for (LiveSubscription.Category category : liveSubscription.getCategories()) {
					category.setBidShares("");
					category.setSubscription("");
				}
				
				// Each exchange is parsed only when its URL is non-empty, so a single-entry list
				// fetches one page.
				if (nseIndiaURL != null && nseIndiaURL.length() > 0) {
					parseURLData(appData, liveSubscription, nseIndiaURL, false, true);
				}

				if (bseIndiaURL != null && bseIndiaURL.length() > 0) {
					parseURLData(appData, liveSubscription, bseIndiaURL, false, false);
				}
			}
		}
	}

	/**
	 * Entry point that picks the URL and LiveSubscription by offering id: 1 IPO, 2 SME IPO, 3 NCD
	 * bond. Any other id leaves liveSubscription null, which ends in the catch block with a
	 * ServerError code. A network or parse failure also gives ServerError; Success is set only
	 * after parsing returns.
	 */
	public static void parseLiveSubscriptionResponse(Object offering) {
		
		ApplicationData appData = ApplicationData.getSharedInstance();
		
		try {

			// Stored before parsing because updateOfferingRecord reads it as soon as a total is
			// computed.
			currentOffering = offering;
			boolean isSMEIPO = false;
			boolean isNSE = false;
			String subscriptionUrl = "";
			LiveSubscription liveSubscription = null;
			
			int offeringType = appData.getCurrentOfferingId();
			switch (offeringType) {
			case 1:
				IPO ipo = (IPO) offering;
				subscriptionUrl = ipo.getSubscriptionUrl();
				liveSubscription = ipo.getLiveSubscription();
				break;
			case 2:
				SMEIPO sme = (SMEIPO) offering;
				isSMEIPO = true;
				subscriptionUrl = sme.getSubscriptionUrl();
				liveSubscription = sme.getLiveSubscription();
				// A platform of "NSE" in any case selects the NSE table layout; any other value is
				// read as BSE.
				isNSE = sme.getPlatform().equalsIgnoreCase("NSE");
				break;
			case 3:
				NCDBond bond = (NCDBond) offering;
				subscriptionUrl = bond.getSubscriptionUrl();
				liveSubscription = bond.getLiveSubscription();
				break;
			}

			if (isSMEIPO) {
				parseSMEIPOLiveSubscription(appData, liveSubscription, subscriptionUrl, isNSE);
			} else {
				parseIPOLiveSubscription(appData, liveSubscription, subscriptionUrl);
			}
			
			appData.setResponseCode(AppConstant.HTTPResponseCode.Success);
			AppDebugLog.println("liveSubscription in parseLiveSubscriptionResponse : " + liveSubscription.toString());

		} catch (Exception exception) {

			appData.setResponseCode(AppConstant.HTTPResponseCode.ServerError);
			exception.printStackTrace();
			AppDebugLog.println("exception in parseLiveSubscriptionResponse : " + exception.getLocalizedMessage());
			appData.setResponseCode(AppConstant.HTTPResponseCode.ServerError);
		}
	}
	
	/**
	 * Expects "pageUrl~CODE#SHARES~CODE#SHARES...". Offered shares come from this list and only
	 * bids come from the page. For "url~Q#1000~R#5000", QIB gets total 1000 and RII gets total
	 * 5000. The bid column is then located from the header text, bids are read, and ratios, totals
	 * and combined bids are derived in that order.
	 */
	private static void parseSMEIPOLiveSubscription(ApplicationData appData,
			LiveSubscription liveSubscription, String subscriptionUrl, boolean isNSE) throws IOException {

		String[] splitURLs = subscriptionUrl.split("~");
		String url = splitURLs[0];
		
		for ( int urlIndex = 0; urlIndex < splitURLs.length; urlIndex++ ) {
			
			// Entries after the first URL are CODE#TOTAL_SHARES
			if ( urlIndex == 0 ) {
				continue;
			}
			
			String splitDetails[] = splitURLs[urlIndex].split("#");
			final String code = splitDetails[0];
			
			// Once the combined flag is true this block is skipped. Until then each entry resets
			// the flag from its own code, so it ends true if any code is "C". The combined
			// category 999 is created only when absent.
			if (! liveSubscription.isCombinedCase() ) {
				boolean isCombined = code.equalsIgnoreCase("C");
				if (appData.getLiveSubscriptionCategoryFromId(liveSubscription, 999) == null) {
					liveSubscription.createCombinedCategory();
				}
				liveSubscription.setCombinedCase(isCombined);
			}
			
			AppDebugLog.println("isCombinedCase In setSMEData : " + liveSubscription.isCombinedCase());
			

			LiveSubscription.Category category = null;
			// "E" maps to id 3 and "S" to id 4. An unknown code leaves category null and its count
			// is dropped, but it is still parsed below.
			switch (code) {
			case "Q":
				category = appData.getLiveSubscriptionCategoryFromId(liveSubscription , 0);
				break;
			case "N":
				category = appData.getLiveSubscriptionCategoryFromId(liveSubscription , 1);
				break;
			case "R":
				category = appData.getLiveSubscriptionCategoryFromId(liveSubscription , 2);
				break;
			case "S":
				category = appData.getLiveSubscriptionCategoryFromId(liveSubscription , 4);
				break;
			case "E":
				category = appData.getLiveSubscriptionCategoryFromId(liveSubscription , 3);
				break;
			case "C":
				category = appData.getLiveSubscriptionCategoryFromId(liveSubscription , 999);
				break;
			}
			
			// The count must be a plain integer: a non-numeric value throws NumberFormatException,
			// and an entry with no "#" throws ArrayIndexOutOfBoundsException.
			long totalShares = Long.parseLong(splitDetails[1]);
			AppDebugLog.println("code In setSMEData : " + code + " : " + totalShares + " : " + category);
			if ( category != null ) {
				category.setTotalShares(Long.toString(totalShares));
			}
		}
		
		// The header search uses th cells on NSE and td cells on BSE. The inner loop stops at the
		// first match in a row, but later rows are still scanned, so the last matching row sets
		// the index.
		Element table = getTable(url, isNSE);
		Elements tableRows = table.select(TAG_TABLE_ROW);
		for (Element row : tableRows) {
			Elements columns = row.select(isNSE ? TAG_TABLE_HEADER : TAG_TABLE_COLUMN);
			for (Element column : columns) {
				String text = trim(column.text());
				if ( isMatchFound(text, TAG_BID_SHARES, false) ) {
					TAG_BID_SHARES_INDEX = columns.indexOf(column);
					AppDebugLog.println("Match Found In setSMEData : " + TAG_BID_SHARES_INDEX);
					break;
				}
			}
		}
		
		// Bids must be in place before ratios and totals are computed. setSMESubscription sums QIB
		// and NII bids for the combined ratio itself, so it does not depend on the combined bid
		// value set at the end.
		parseURLData(appData, liveSubscription, url, true, isNSE);
		setSMESubscription(appData, liveSubscription);
		setSMETotalValues(appData, liveSubscription);
		setBidSharesForCombinedCase(appData, liveSubscription);
	}
	
	/**
	 * In the combined case, stores QIB bids plus NII bids as the combined category's bids,
	 * treating blank or invalid values as 0. For QIB "1200" and NII "", the result is "1200".
	 * Categories 0, 1 and 999 must exist.
	 */
	private static void setBidSharesForCombinedCase(ApplicationData appData, LiveSubscription liveSubscription) {
		
		if ( liveSubscription.isCombinedCase() ) {

			LiveSubscription.Category qibCategory  = appData.getLiveSubscriptionCategoryFromId(liveSubscription , 0);
			LiveSubscription.Category niiCategory  = appData.getLiveSubscriptionCategoryFromId(liveSubscription , 1);
			String qibValue = qibCategory.getBidShares();
			String niiValue = niiCategory.getBidShares();
			long totalValue = 0;
			
			if (qibValue.length() > 0 && appData.isValidNumber(qibValue, false)) {
				totalValue = Long.parseLong(qibValue);
			}
			
			if (niiValue.length() > 0 && appData.isValidNumber(niiValue, false)) {
				totalValue += Long.parseLong(niiValue);
			}

			LiveSubscription.Category combinedCategory  = appData.getLiveSubscriptionCategoryFromId(liveSubscription , 999);
			combinedCategory.setBidShares(Long.toString(totalValue));
		}
	}

	/**
	 * Sets each category's subscription to bids divided by offered shares, formatted with
	 * AppConstant.doubleFormat. The combined category uses QIB plus NII bids. With total "1000"
	 * and bids "2500", the ratio is 2.5. If either value is blank or invalid, the stored
	 * subscription is left as it was. The total category is also visited here, but
	 * setSMETotalValues overwrites its subscription afterwards.
	 */
	private static void setSMESubscription(ApplicationData appData, LiveSubscription liveSubscription) {

		for (LiveSubscription.Category category : liveSubscription.getCategories()) {
			
			String totalValue = category.getTotalShares();
			String bidValue = "";

			if (category.getId() != 999) {
				bidValue = category.getBidShares();
			} else {
				
				long totalBidValue = 0;
				LiveSubscription.Category qibCategory  = appData.getLiveSubscriptionCategoryFromId(liveSubscription , 0);
				LiveSubscription.Category niiCategory  = appData.getLiveSubscriptionCategoryFromId(liveSubscription , 1);
				
				String qibValue = qibCategory.getBidShares();
				String niiValue = niiCategory.getBidShares();
				
				if (qibValue.length() > 0 && appData.isValidNumber(qibValue, false)) {
					totalBidValue = Long.parseLong(qibValue);
				}
				
				if (niiValue.length() > 0 && appData.isValidNumber(niiValue, false)) {
					totalBidValue += Long.parseLong(niiValue);
				}
				
				bidValue = Long.toString(totalBidValue);
			}
			
			double categoryValue = 0;
			if (totalValue.length() > 0 && 
					appData.isValidNumber(totalValue, false) &&
					bidValue.length() > 0 &&
					appData.isValidNumber(bidValue, false)) {

				long bidLongValue = Long.parseLong(bidValue);
				long totalLongValue = Long.parseLong(totalValue);
				categoryValue = calculateSubscription(totalLongValue, bidLongValue);
				category.setSubscription(AppConstant.doubleFormat.format(categoryValue));
			}

			AppDebugLog.println("category in setSMESubscription : " + categoryValue + " : " + totalValue + " : " + bidValue + " : " + category);
		}
	}

	/**
	 * Sums offered shares and bids into category 5 and stores their ratio. For example, QIB
	 * 1000/500 plus RII 5000/15000 gives total 6000, bids 15500 and a ratio of 2.5833 before
	 * formatting. The offering record gets the formatted string parsed back, so it matches the
	 * displayed rounding.
	 */
	private static void setSMETotalValues(ApplicationData appData,
			LiveSubscription liveSubscription) {
		
		long totalSharesLongValue = 0;
		long bidSharesLongValue = 0;
		
		// Every category except the total is summed. The combined entry adds its offered shares
		// but not its bids, which repeat the QIB and NII bids.
		for ( LiveSubscription.Category category : liveSubscription.getCategories() ) {

			if (category.getId() == 5) {
				continue;
			}

			String totalValue = category.getTotalShares();
			String bidValue = category.getBidShares();
			
			if (appData.isValidNumber(totalValue, false)) {
				totalSharesLongValue += Long.parseLong(totalValue);
			}
			
			if (category.getId() != 999 && appData.isValidNumber(bidValue, false)) {
				bidSharesLongValue += Long.parseLong(bidValue);
			}
		}
		
		LiveSubscription.Category totalCategory = appData.getLiveSubscriptionCategoryFromId(liveSubscription, 5);
		totalCategory.setTotalShares(Long.toString(totalSharesLongValue));
		totalCategory.setBidShares(Long.toString(bidSharesLongValue));
		
		double totalSubscription = calculateSubscription(totalSharesLongValue, bidSharesLongValue);
		
		String totalSubscriptionStr = AppConstant.doubleFormat.format(totalSubscription);
		totalCategory.setSubscription(totalSubscriptionStr);
		
		updateOfferingRecord(appData, Double.parseDouble(totalSubscriptionStr));
		
		AppDebugLog.println("totalCategory In setSMETotalValues : " + totalCategory);
	}
	
	/**
	 * Returns 0 unless both values are positive, which avoids dividing by zero. The long arguments
	 * widen to double, so the result keeps its fraction.
	 */
	private static double calculateSubscription( double totalValue , double bidValue ) {
		
		double result = 0;
		if ( bidValue > 0 && totalValue > 0) {
			result = bidValue/totalValue;
		}
		
		AppDebugLog.println("In calculateSubscription : " + bidValue + " : " + totalValue + " : " + result);
		
		return result;
	}

	/**
	 * Same flow as parseSMEIPOLiveSubscription, but on HTML already downloaded. The HTML is stored
	 * for the exchange it came from and the other exchange's copy is cleared. The exchange is NSE
	 * unless the url contains "bseindia". Parse errors in the share list are not caught here and
	 * reach the caller.
	 */
	public static void parseSMEIPOSubscriptionResponse(final String htmlString, String url, Object offering) {

		final ApplicationData appData = ApplicationData.getSharedInstance();
		currentOffering = offering;
		
		boolean isNSE = !isMatchFound(url, "bseindia", false);
		if (isNSE) {
			appData.setNseSubscriptionHTML(htmlString);
			appData.setBseSubscriptionHTML("");
		} else {
			appData.setBseSubscriptionHTML(htmlString);
			appData.setNseSubscriptionHTML("");
		}

		SMEIPO smeIpo = (SMEIPO) offering;
		LiveSubscription liveSubscription = smeIpo.getLiveSubscription();
		String subscriptionUrl = smeIpo.getSubscriptionUrl();
		
		String[] splitURLs = subscriptionUrl.split("~");
		String subscriptionPageUrl = splitURLs[0];
		
		for ( int urlIndex = 0; urlIndex < splitURLs.length; urlIndex++ ) {
			
			// Entries after the first URL are CODE#TOTAL_SHARES
			if ( urlIndex == 0 ) {
				continue;
			}
			
			String splitDetails[] = splitURLs[urlIndex].split("#");
			final String code = splitDetails[0];
			
			if (! liveSubscription.isCombinedCase() ) {
				boolean isCombined = code.equalsIgnoreCase("C");
				if (appData.getLiveSubscriptionCategoryFromId(liveSubscription, 999) == null) {
					liveSubscription.createCombinedCategory();
				}
				liveSubscription.setCombinedCase(isCombined);
			}
			
			AppDebugLog.println("isCombinedCase In setSMEData : " + liveSubscription.isCombinedCase());
			

			LiveSubscription.Category category = null;
			switch (code) {
			case "Q":
				category = appData.getLiveSubscriptionCategoryFromId(liveSubscription , 0);
				break;
			case "N":
				category = appData.getLiveSubscriptionCategoryFromId(liveSubscription , 1);
				break;
			case "R":
				category = appData.getLiveSubscriptionCategoryFromId(liveSubscription , 2);
				break;
			case "S":
				category = appData.getLiveSubscriptionCategoryFromId(liveSubscription , 4);
				break;
			case "E":
				category = appData.getLiveSubscriptionCategoryFromId(liveSubscription , 3);
				break;
			case "C":
				category = appData.getLiveSubscriptionCategoryFromId(liveSubscription , 999);
				break;
			}
			
			long totalShares = Long.parseLong(splitDetails[1]);
			AppDebugLog.println("code In setSMEData : " + code + " : " + totalShares + " : " + category);
			if ( category != null ) {
				category.setTotalShares(Long.toString(totalShares));
			}
		}
		
		// NSE data is in the first table and BSE data in the last. With no table, the bid column
		// index keeps its previous value.
		Document doc = Jsoup.parse(htmlString);
		Elements tables = doc.select(TAG_TABLE);
		
		Element table = null;
		
		if (isNSE) {
			table = tables.first();				
		} else {
			table = tables.last();
		}

		if (table != null) {

			Elements tableRows = table.select(TAG_TABLE_ROW);
			for (Element row : tableRows) {
				Elements columns = row.select(isNSE ? TAG_TABLE_HEADER : TAG_TABLE_COLUMN);
				for (Element column : columns) {
					String text = trim(column.text());
					if ( isMatchFound(text, TAG_BID_SHARES, false) ) {
						TAG_BID_SHARES_INDEX = columns.indexOf(column);
						break;
					}
				}
			}
		}

		// The ratio and total steps need the bids read here, so this call must come first.
		parseSubscriptionResponseData(htmlString, subscriptionPageUrl, liveSubscription, true, isNSE);
		setSMESubscription(appData, liveSubscription);
		setSMETotalValues(appData, liveSubscription);
		setBidSharesForCombinedCase(appData, liveSubscription);
	}

	/**
	 * Stores the HTML for its exchange without clearing the other exchange's copy, then parses it
	 * as main-board data. Category values are not cleared, so parsing the NSE page and then the
	 * BSE page sums bids and times across the two. Empty HTML only sets Success. The offering must
	 * be an IPO.
	 */
	public static void parseMainIPOSubscriptionData(final String htmlString, String url, Object offering) {

		final ApplicationData appData = ApplicationData.getSharedInstance();
		currentOffering = offering;
		
		if (htmlString.length() > 0) {
			
			boolean isNSE = !isMatchFound(url, "bseindia", false);
			if (isNSE) {
				appData.setNseSubscriptionHTML(htmlString);
			} else {
				appData.setBseSubscriptionHTML(htmlString);
			}
			
			AppDebugLog.println("Get Subscription : " + isNSE + " -> " + htmlString);
			parseSubscriptionResponseData(htmlString, url, ((IPO) offering).getLiveSubscription(), false, isNSE);
			
		} else {
			appData.setResponseCode(AppConstant.HTTPResponseCode.Success);
		}
	}
		
	/**
	 * Success is set before parsing, so it stays set even when no table or row matches. Each row
	 * goes to the first label it contains, checked in this order: QIB, NII, RII, employees,
	 * shareholders, case-sensitive "Total" (non-SME only), then last update. A row containing two
	 * labels goes to the earlier one.
	 */
	private static void parseSubscriptionResponseData(final String htmlString, String url, 
			LiveSubscription liveSubscription, boolean isSMEData, boolean isNSE ) {
		
		ApplicationData appData = ApplicationData.getSharedInstance();
		appData.setResponseCode(AppConstant.HTTPResponseCode.Success);

		if (htmlString.length() > 0) {

			AppDebugLog.println("Get Subscription : " + isNSE + " -> " + htmlString);
			Document doc = Jsoup.parse(htmlString);
			Elements tables = doc.select(TAG_TABLE);
			
			Element table = null;
			
			if (isNSE) {
				table = tables.first();				
			} else {
				table = tables.last();
			}
			
			if (table != null) {
				
				AppDebugLog.println("table in parseLiveSubscription : " + isNSE + " : "  + table.text());

				Elements tableRows = table.select(TAG_TABLE_ROW);
				for (Element row : tableRows) {
					
					String rowText = row.text();

					liveSubscription.getCategories();
					
					LiveSubscription.Category category = null;
					
					if ( isMatchFound(rowText, TAG_QIB, false) ) {
						category = appData.getLiveSubscriptionCategoryFromId(liveSubscription, 0);
					} else if ( isMatchFound(rowText, TAG_NII, false) ) {
						category = appData.getLiveSubscriptionCategoryFromId(liveSubscription, 1);
					} else if ( isMatchFound(rowText, TAG_RII, false) ) {
						category = appData.getLiveSubscriptionCategoryFromId(liveSubscription, 2);
					} else if ( isMatchFound(rowText, (isNSE  ? TAG_EMP_NSE : TAG_EMP_BSE), false) ) {
						category = appData.getLiveSubscriptionCategoryFromId(liveSubscription, 3);
					} else if ( isMatchFound(rowText, TAG_SHARE_HOLDERS, false) ) {
						category = appData.getLiveSubscriptionCategoryFromId(liveSubscription, 4);
					} else if ( !isSMEData && isMatchFound(rowText, TAG_TOTAL, true) ) {
						category = appData.getLiveSubscriptionCategoryFromId(liveSubscription, 5);
					} else if ( isMatchFound(rowText, (isNSE  ? TAG_LAST_UPDATE_NSE : TAG_LAST_UPDATE_BSE ), false) ) {
						
						// The last-update time is stored for SME data and BSE pages only; NSE
						// main-board rows are matched and then ignored.
						if ( isSMEData || !isNSE ) {
							String lastUpdate = getRawTableColumn(row, TAG_LAST_UPDATE_INDEX);
							String splitStr = isNSE ? TAG_LAST_UPDATE_NSE : TAG_LAST_UPDATE_BSE;
							// For a first cell "Last updated on X", the split gives ["", " X"], so
							// the time keeps its leading space. If the phrase sits in another
							// cell, the time becomes empty.
							String[] splitArr = lastUpdate.split(splitStr);						
							String lastUpdateTime = splitArr.length >= 2 ? splitArr[1] : "";
							
							AppDebugLog.println("lastUpdateTime Row in parseLiveSubscription : " + isNSE + " : " + lastUpdateTime + " : " + rowText);
							liveSubscription.setLastUpdateTime(lastUpdateTime);
						}

						category = null;
					}
					
					
					if ( category != null ) {						
						
						// SME data replaces the bids. Main-board data replaces offered shares and
						// adds the bids and times onto the stored values.
						String bidSharesStr = getTableColumn(row, TAG_BID_SHARES_INDEX);

						if ( isSMEData ) {
							category.setBidShares(bidSharesStr);							
						} else {

							String totalSharesStr = getTableColumn(row, TAG_OFFERED_SHARES_INDEX);
							category.setTotalShares(totalSharesStr);
							
							long totalValue = 0;
							if (bidSharesStr != null && bidSharesStr.length() > 0 && appData.isValidNumber(bidSharesStr, false)) {
								totalValue = Long.parseLong(bidSharesStr);
							}
							
							// The existing value is added on purpose so the two exchanges sum.
							// parseIPOLiveSubscription clears the values before each pass.
							if (category.getBidShares() != null && category.getBidShares().length() > 0
									&& appData.isValidNumber(category.getBidShares(), false)) {
								totalValue += Long.parseLong(category.getBidShares());
							}
							category.setBidShares(Long.toString(totalValue));
							
							double totalDoubleValue = 0;
							String timesStr = getTableColumn(row, TAG_NO_OF_TIMES_INDEX);
							if (timesStr != null && timesStr.length() > 0 && appData.isValidNumber(timesStr, true)) {
								totalDoubleValue = Double.parseDouble(timesStr);
							}
							
							if (category.getSubscription() != null && category.getSubscription().length() > 0
									&& appData.isValidNumber(category.getSubscription(), true)) {
								totalDoubleValue += Double.parseDouble(category.getSubscription());
							}
							category.setSubscription(AppConstant.doubleFormat.format(totalDoubleValue));
							
							// Reaching the total row pushes the summed times-subscribed value to
							// the offering record.
							if ( category.getId() == 5 ) {
								updateOfferingRecord(appData, Double.parseDouble(category.getSubscription()));
							}
						}
						
						AppDebugLog.println("Category in parseURLData : " + isNSE + " : " + category + " : " + row);
					}
				}
			}
		}
	}
	
	/**
	 * Same row handling as parseSubscriptionResponseData, but the table is downloaded through
	 * getTable, and the last-update time is recorded for every exchange and data type. A page with
	 * no table raises NullPointerException at the log line.
	 */
	private static void parseURLData(ApplicationData appData, 
			LiveSubscription liveSubscription, String url, boolean isSMEData, boolean isNSE ) throws IOException {

		AppDebugLog.println("Get Subscription : " + isNSE + " -> " + url);
		
		Element table = getTable(url, isNSE);
		AppDebugLog.println("table in parseLiveSubscription : " + isNSE + " : "  + table.text());

		Elements tableRows = table.select(TAG_TABLE_ROW);
		for (Element row : tableRows) {
			
			String rowText = row.text();

			liveSubscription.getCategories();
			
			LiveSubscription.Category category = null;
			if ( isMatchFound(rowText, TAG_QIB, false) ) {
				category = appData.getLiveSubscriptionCategoryFromId(liveSubscription, 0);
			} else if ( isMatchFound(rowText, TAG_NII, false) ) {
				category = appData.getLiveSubscriptionCategoryFromId(liveSubscription, 1);
			} else if ( isMatchFound(rowText, TAG_RII, false) ) {
				category = appData.getLiveSubscriptionCategoryFromId(liveSubscription, 2);
			} else if ( isMatchFound(rowText, (isNSE  ? TAG_EMP_NSE : TAG_EMP_BSE), false) ) {
				category = appData.getLiveSubscriptionCategoryFromId(liveSubscription, 3);
			} else if ( isMatchFound(rowText, TAG_SHARE_HOLDERS, false) ) {
				category = appData.getLiveSubscriptionCategoryFromId(liveSubscription, 4);
			} else if ( !isSMEData && isMatchFound(rowText, TAG_TOTAL, true) ) {
				category = appData.getLiveSubscriptionCategoryFromId(liveSubscription, 5);
			} else if ( isMatchFound(rowText, (isNSE  ? TAG_LAST_UPDATE_NSE : TAG_LAST_UPDATE_BSE ), false) ) {
				String lastUpdate = getRawTableColumn(row, TAG_LAST_UPDATE_INDEX);
				
				String splitStr = isNSE ? TAG_LAST_UPDATE_NSE : TAG_LAST_UPDATE_BSE;
				String[] splitArr = lastUpdate.split(splitStr);						
				String lastUpdateTime = splitArr.length >= 2 ? splitArr[1] : "";
				
				AppDebugLog.println("lastUpdateTime Row in parseLiveSubscription : " + isNSE + " : " + lastUpdateTime + " : " + rowText);
				liveSubscription.setLastUpdateTime(lastUpdateTime);
				category = null;
			}
			
			if ( category != null ) {						
				
				String bidSharesStr = getTableColumn(row, TAG_BID_SHARES_INDEX);
				
				if ( isSMEData ) {
					category.setBidShares(bidSharesStr);
				} else {

					String totalSharesStr = getTableColumn(row, TAG_OFFERED_SHARES_INDEX);
					category.setTotalShares(totalSharesStr);
					
					long totalValue = 0;
					if (bidSharesStr != null && bidSharesStr.length() > 0 && appData.isValidNumber(bidSharesStr, false)) {
						totalValue = Long.parseLong(bidSharesStr);
					}
					
					if (category.getBidShares() != null && category.getBidShares().length() > 0
							&& appData.isValidNumber(category.getBidShares(), false)) {
						totalValue += Long.parseLong(category.getBidShares());
					}
					category.setBidShares(Long.toString(totalValue));
					
					double totalDoubleValue = 0;
					String timesStr = getTableColumn(row, TAG_NO_OF_TIMES_INDEX);
					if (timesStr != null && timesStr.length() > 0 && appData.isValidNumber(timesStr, true)) {
						totalDoubleValue = Double.parseDouble(timesStr);
					}
					
					if (category.getSubscription() != null && category.getSubscription().length() > 0
							&& appData.isValidNumber(category.getSubscription(), true)) {
						totalDoubleValue += Double.parseDouble(category.getSubscription());
					}
					category.setSubscription(AppConstant.doubleFormat.format(totalDoubleValue));
					
					if ( category.getId() == 5 ) {
						updateOfferingRecord(appData, Double.parseDouble(category.getSubscription()));
					}
				}
				
				AppDebugLog.println("Category in parseURLData : " + isNSE + " : " + category + " : " + row);
			}
		}
	}

	/**
	 * Writes the overall subscription onto currentOffering and saves it back through
	 * ApplicationData by offering id: 1 IPO, 2 SME IPO, 3 NCD bond, 5 OFS, 6 rights issue. Any
	 * other id does nothing.
	 */
	private static void updateOfferingRecord(ApplicationData appData, double totalSubscription) {

		int offeringType = appData.getCurrentOfferingId();
		switch (offeringType) {
		case 1:
			IPO ipo = (IPO) currentOffering;
			ipo.setSubscription(totalSubscription);
			appData.updateIPO(ipo);
			break;
		case 2:
			SMEIPO smeipo = (SMEIPO) currentOffering;
			smeipo.setSubscription(totalSubscription);
			appData.updateSMEIPO(smeipo);
			break;
		case 3:
			NCDBond ncdBond = (NCDBond) currentOffering;
			ncdBond.setSubscription(totalSubscription);
			appData.updateNCDBond(ncdBond);
			break;
		case 6:
			RightIssues rightIssue = (RightIssues) currentOffering;
			rightIssue.setSubscription(totalSubscription);
			appData.updateRightIssues(rightIssue);
			break;
		case 5:
			OFSSection ofsSection = (OFSSection) currentOffering;
			ofsSection.setSubscription(totalSubscription);
			appData.updateOFSection(ofsSection);
			break;
		}
	}

	private static Element getTable(String url, boolean isNSE) throws IOException {
		
		// Downloads and parses the page in one call; network errors surface as IOException.
		// Returns null when the page has no table.
		Document doc = Jsoup.connect(url).get();
		Elements tables = doc.select(TAG_TABLE);
		return (isNSE ? tables.first() : tables.last());
	}

	private static String getTableColumn(Element row, int index) {
		
		// Cells are cleaned with trim, so "1,20,000" becomes "120000" and a "-" placeholder
		// becomes empty.
		return trim(getRawTableColumn(row, index));
	}

	/**
	 * Only td cells are counted. An index past the last cell returns an empty string rather than
	 * throwing.
	 */
	private static String getRawTableColumn(Element row, int index) {
		
		Elements tableColumns = row.select(TAG_TABLE_COLUMN);
		return (index < tableColumns.size() ? tableColumns.get(index).text() : "");
	}
	
	private static String trim(String str) {
		// Removes commas and hyphens only; spaces remain, and a leading minus sign is lost.
		return (str.replaceAll(",", "").replaceAll("-", ""));
	}

	/**
	 * Literal substring search, since Pattern.quote disables regex meaning. The case-insensitive
	 * form finds "qibs" inside "QIBs (Ex Anchor)". A new pattern is compiled on each call.
	 */
	private static boolean isMatchFound(String source, String pattern, boolean isCaseSensitive) {
		
		Pattern pat = isCaseSensitive ? 
				Pattern.compile(Pattern.quote(pattern)) :
			    Pattern.compile(Pattern.quote(pattern), Pattern.CASE_INSENSITIVE);
				
		Matcher matcher = pat.matcher(source);
	    return matcher.find();
	}

	/**
	 * Appended to "table", this gives a selector for the table element with this id.
	 */
	private static final String TAG_BSE_STOCK_PRICE_TABLE_ID = "#ctl00_ContentPlaceHolder1_grdvwStreamer";
	
	/**
	 * Downloads the BSE SME streamer page and, for each row with more than two td cells, maps the
	 * second cell's text to the third cell's text in the shared map. Header rows made only of th
	 * cells are skipped. Entries are added or overwritten, never removed. A missing table or
	 * network error ends with a ServerError code.
	 */
	public static void parseBSEStockPriceResponse(String htmlString) {

		ApplicationData appData = ApplicationData.getSharedInstance();

		try {
			
			HashMap<String, String> bseStockCodeMap = appData.getBseStockCodeRowsMap();
			
			Document doc = Jsoup.connect("https://www.bsesme.com/markets/SME_streamer.aspx").get();
			Element table = doc.select(TAG_TABLE + TAG_BSE_STOCK_PRICE_TABLE_ID).first();
			Elements tableRows = table.select(TAG_TABLE_ROW);
			for (Element row : tableRows) {

				Elements tableColumns = row.select(TAG_TABLE_COLUMN);				
				if ( tableColumns.size() > 2 ) {					
					bseStockCodeMap.put(tableColumns.get(1).text(), tableColumns.get(2).text());
				}
			}

			appData.setResponseCode(AppConstant.HTTPResponseCode.Success);
			AppDebugLog.println("Total BSE Stocks in parseBSEStockPriceResponse : " + bseStockCodeMap.size());

		} catch (Exception exception) {

			appData.setResponseCode(AppConstant.HTTPResponseCode.ServerError);
			exception.printStackTrace();
			AppDebugLog.println("exception in parseBSEStockPriceResponse : "
					+ exception.getLocalizedMessage());
			appData.setResponseCode(AppConstant.HTTPResponseCode.ServerError);
		}
	}
}
