/*
 * Orders lists of offering records for display, taking the sort key from the offeringDateType
 * given at construction. Mode 3 puts higher ids first. Mode 1 sorts by opening date, using closing
 * dates to break ties, and applies extra ranking rules to buybacks. Any other mode uses one date
 * per type, such as the listing date, in a direction set by each record's cell status. Dates are
 * strings parsed through the shared ApplicationData with AppConstant.ipoDateFormat, and an empty
 * string marks an unknown date.
 */
package com.dorravex.custom;

import com.dorravex.data.AppConstant;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.offering.BuyBack;
import com.dorravex.data.offering.IPO;
import com.dorravex.data.offering.NCDBond;
import com.dorravex.data.offering.OFSSection;
import com.dorravex.data.offering.RightIssues;
import com.dorravex.data.offering.SMEIPO;

import java.util.Comparator;
import java.util.Date;

/**
 * Raw Comparator over Object: the second argument is cast to the class found for the first, so a
 * list mixing offering classes throws ClassCastException, while a pair matching none of the
 * checked classes compares as 0.
 */
public class OfferingComparator implements Comparator {

    /**
     * Shared singleton that parses the date strings and reports each record's cell status.
     */
    private ApplicationData appData;
    /**
     * Fixed per comparator: 3 and 1 select their own branches, and every other value selects the
     * listing-date branch.
     */
    private int offeringDateType;
    public OfferingComparator(int offeringDateType) {
        this.offeringDateType = offeringDateType;
        this.appData = ApplicationData.getSharedInstance();
    }
    /**
     * A negative result places cellData1 first; comparison stays 0 whenever no branch sets it,
     * which keeps the pair in input order under a stable sort such as Collections.sort.
     */
    @Override
    public int compare(Object cellData1,Object cellData2) {
        //(dateType == 3) =>  sort list based on offering creation, compare offering Id
        //(dateType == 1) =>  sort list based on opening date
        //(other dateType) =>  sort list based on listing date
        String cellDate1 = "";
        String cellDate2 = "";
        String endDate1 = "";
        String endDate2 = "";
        int comparison = 0;
        long offeringId1, offeringId2;
        // Higher id first: ids 12 and 7 give -1, so 12 is listed before 7. Only IPO and BuyBack
        // pairs are ordered here; other pairs stay equal.
        if(offeringDateType == 3){
            if(cellData1 instanceof IPO)
            {
                IPO ipo1 = (IPO)cellData1;
                IPO ipo2 = (IPO)cellData2;
                offeringId1 = ipo1.getId();
                offeringId2 = ipo2.getId();
                if (offeringId1 > offeringId2)
                    comparison = -1;
                else if (offeringId1 < offeringId2)
                    comparison = 1;
            }else if(cellData1 instanceof BuyBack)
            {
                BuyBack offering1 = (BuyBack) cellData1;
                BuyBack offering2 = (BuyBack) cellData2;
                offeringId1 = offering1.getId();
                offeringId2 = offering2.getId();
                if (offeringId1 > offeringId2)
                    comparison = -1;
                else if (offeringId1 < offeringId2)
                    comparison = 1;
            }
        }else if(offeringDateType == 1){
            // Buybacks have their own rules in this mode; their start date, end date and type
            // strings are dereferenced without null checks, so they must be non-null, with an
            // empty string for an unknown date.
            if(cellData1 instanceof BuyBack) {
                BuyBack offering1 = (BuyBack) cellData1;
                BuyBack offering2 = (BuyBack) cellData2;
                offering1.getName();
                offering2.getName();
                boolean isOngoing1 = offering1.isOngoingRecord();
                boolean isOngoing2 = offering2.isOngoingRecord();
                // buybacks of different types: an ongoing tender offer goes first
                if(!offering1.getBuyBackType().equalsIgnoreCase(offering2.getBuyBackType())){
                    // With differing types, an ongoing tender offer goes first, then other ongoing
                    // buybacks, then the rest; equal ranks are ordered by type name.
                    int rank1 = isOngoing1 ? (offering1.getBuyBackType().equalsIgnoreCase("TENDER OFFER") ? 0 : 1) : 2;
                    int rank2 = isOngoing2 ? (offering2.getBuyBackType().equalsIgnoreCase("TENDER OFFER") ? 0 : 1) : 2;
                    // Example: an ongoing tender offer (rank 0) against an ongoing buyback of
                    // another type (rank 1) returns -1; two buybacks that are not ongoing both
                    // rank 2 and fall back to comparing type names.
                    if(rank1 != rank2)
                        return rank1 < rank2 ? -1 : 1;
                    return offering1.getBuyBackType().compareToIgnoreCase(offering2.getBuyBackType());
                }
                // Same type: compare opening dates, switching to closing dates when the opening
                // strings match.
                cellDate1 = offering1.getStartDate();
                cellDate2 = offering2.getStartDate();
                if (cellDate1.equalsIgnoreCase(cellDate2)) {
                    cellDate1 = offering1.getEndDate();
                    cellDate2 = offering2.getEndDate();
                }
                // Both dates known: earlier date first, so a buyback opening on the 3rd of a month
                // precedes one opening on the 5th.
                if (cellDate1.length() > 0 && cellDate2.length() > 0) {
                    comparison = (appData.getDateFromDateString(AppConstant.ipoDateFormat, cellDate1))
                            .compareTo(appData.getDateFromDateString(AppConstant.ipoDateFormat, cellDate2));
                }else if((cellDate1.length() > 0 && cellDate2.length() == 0) ||
                        (cellDate1.length() == 0 && cellDate2.length() == 0)){
                    if(isOngoing1)
                        return -1;
                    if(isOngoing2)
                        return 1;
                    // Neither is ongoing: when only offering1 has a date, it leads.
                    if(cellDate1.length() > 0)
                        return -1;
                    // neither has a date: latest record date first
                    String recordDate1 = offering1.getRecordDate();
                    String recordDate2 = offering2.getRecordDate();
                    // Both record dates known: compared in reverse, so the later record date goes
                    // first; if either parses to null, the pair stays equal.
                    if(recordDate1 != null && recordDate1.length() > 0 && recordDate2 != null && recordDate2.length() > 0){
                        Date date1 = appData.getDateFromDateString(AppConstant.ipoDateFormat, recordDate1);
                        Date date2 = appData.getDateFromDateString(AppConstant.ipoDateFormat, recordDate2);
                        if(date1 != null && date2 != null)
                            comparison = date2.compareTo(date1);
                    }else if(recordDate1 != null && recordDate1.length() > 0){
                        // Only offering1 has a record date, so it leads.
                        comparison = -1;
                    }else {
                        comparison = 1;
                    }
                }else {
                    // offering1 undated and offering2 dated: offering2 goes first if it is
                    // ongoing or offering1 is not; otherwise offering1 goes first.
                    if(cellDate1.length() == 0 && cellDate2.length() > 0){
                        if(isOngoing2)
                            return 1;
                        if(isOngoing1)
                            return -1;
                        return 1;
                    }
                    String recordDate1 = offering1.getRecordDate();
                    String recordDate2 = offering2.getRecordDate();
                    if(recordDate1 != null && recordDate1.length() > 0 && recordDate2 != null && recordDate2.length() > 0){
                        Date date1 = appData.getDateFromDateString(AppConstant.ipoDateFormat, recordDate1);
                        Date date2 = appData.getDateFromDateString(AppConstant.ipoDateFormat, recordDate2);
                        if(date1 != null && date2 != null)
                            comparison = date1.compareTo(date2);
                    }else if(recordDate1 != null && recordDate1.length() > 0){
                        comparison = 1;
                    }else {
                        comparison = -1;
                    }
                }
            }else {
                // Every other offering type in this mode shares one rule: the key is the opening
                // date, replaced by the closing date when both opening strings are equal.
                if(cellData1 instanceof IPO)
                {
                    IPO offering1 = (IPO) cellData1;
                    IPO offering2 = (IPO) cellData2;
                    cellDate1 = offering1.getStartDate();
                    cellDate2 = offering2.getStartDate();
                    endDate1 = offering1.getEndDate();
                    endDate2 = offering2.getEndDate();
                    // Example: two records opening on the same day but closing on different days
                    // are ordered by closing day, earlier first.
                    if(cellDate1.equalsIgnoreCase(cellDate2)){
                        cellDate1 = endDate1;
                        cellDate2 = endDate2;
                    }
                    offering1.getName();
                    offering2.getName();
                }else if(cellData1 instanceof SMEIPO)
                {
                    SMEIPO offering1 = (SMEIPO) cellData1;
                    SMEIPO offering2 = (SMEIPO) cellData2;
                    cellDate1 = offering1.getStartDate();
                    cellDate2 = offering2.getStartDate();
                    endDate1 = offering1.getEndDate();
                    endDate2 = offering2.getEndDate();
                    if(cellDate1.equalsIgnoreCase(cellDate2)){
                        cellDate1 = endDate1;
                        cellDate2 = endDate2;
                    }
                    offering1.getName();
                    offering2.getName();
                }else if(cellData1 instanceof NCDBond){
                    NCDBond offering1 = (NCDBond) cellData1;
                    NCDBond offering2 = (NCDBond) cellData2;
                    cellDate1 = offering1.getStartDate();
                    cellDate2 = offering2.getStartDate();
                    endDate1 = offering1.getEndDate();
                    endDate2 = offering2.getEndDate();
                    if(cellDate1.equalsIgnoreCase(cellDate2)){
                        cellDate1 = endDate1;
                        cellDate2 = endDate2;
                    }
                    offering1.getName();
                    offering2.getName();
                }else if(cellData1 instanceof BuyBack) {
                    BuyBack offering1 = (BuyBack) cellData1;
                    BuyBack offering2 = (BuyBack) cellData2;
                    cellDate1 = offering1.getStartDate();
                    cellDate2 = offering2.getStartDate();
                    endDate1 = offering1.getEndDate();
                    endDate2 = offering2.getEndDate();
                    if (cellDate1.equalsIgnoreCase(cellDate2)) {
                        cellDate1 = endDate1;
                        cellDate2 = endDate2;
                    }
                    offering1.getName();
                    offering2.getName();
                }else if(cellData1 instanceof OFSSection) {
                    OFSSection offering1 = (OFSSection) cellData1;
                    OFSSection offering2 = (OFSSection) cellData2;
                    cellDate1 = offering1.getStartDate();
                    cellDate2 = offering2.getStartDate();
                    endDate1 = offering1.getEndDate();
                    endDate2 = offering2.getEndDate();
                    if (cellDate1.equalsIgnoreCase(cellDate2)) {
                        cellDate1 = endDate1;
                        cellDate2 = endDate2;
                    }
                    offering1.getName();
                    offering2.getName();
                }else if(cellData1 instanceof RightIssues) {
                    RightIssues offering1 = (RightIssues) cellData1;
                    RightIssues offering2 = (RightIssues) cellData2;
                    cellDate1 = offering1.getStartDate();
                    cellDate2 = offering2.getStartDate();
                    endDate1 = offering1.getEndDate();
                    endDate2 = offering2.getEndDate();
                    if (cellDate1.equalsIgnoreCase(cellDate2)) {
                        cellDate1 = endDate1;
                        cellDate2 = endDate2;
                    }
                    offering1.getName();
                    offering2.getName();
                }
                // Both keys known: ascending, so the earlier opening (or the earlier closing after
                // a tie) is listed first.
                if (cellDate1.length() > 0 && cellDate2.length() > 0) {
                    comparison = (appData.getDateFromDateString(AppConstant.ipoDateFormat, cellDate1))
                            .compareTo(appData.getDateFromDateString(AppConstant.ipoDateFormat, cellDate2));
                    if(offeringDateType == 2)
                    {
                        if(comparison != 0)
                            comparison = -comparison;
                    }
                }else if (cellDate1.length() > 0) {
                    // An offering with a date is placed before one without.
                    comparison = -1;
                }else if (cellDate2.length() > 0) {
                    comparison = 1;
                }
            }

        }else {
            // NCD bonds here use the opening date, then the closing date on a tie, like mode 1,
            // but in reverse order.
            if(cellData1 instanceof NCDBond) {
                NCDBond offering1 = (NCDBond) cellData1;
                NCDBond offering2 = (NCDBond) cellData2;
                cellDate1 = offering1.getStartDate();
                cellDate2 = offering2.getStartDate();
                if (cellDate1.equalsIgnoreCase(cellDate2)) {
                    cellDate1 = offering1.getEndDate();
                    cellDate2 = offering2.getEndDate();
                }
                if (cellDate1.length() > 0 && cellDate2.length() > 0) {
                    Date startDate1 = appData.getDateFromDateString(AppConstant.ipoDateFormat, cellDate1);
                    // The comparison is reversed because startDate1 is the argument, so the bond
                    // with the later date goes first.
                    comparison = appData.getDateFromDateString(AppConstant.ipoDateFormat, cellDate2)
                            .compareTo(startDate1);
                }else if (cellDate1.length() > 0) {
                    // As above, an offering with a date is placed before one without.
                    comparison = -1;
                }else if (cellDate2.length() > 0) {
                    comparison = 1;
                }
            }else {
                // Each remaining type takes a single key with no tie-break: the listing date for
                // IPO and SMEIPO, the board meeting date for BuyBack, and the closing date for
                // OFSSection and RightIssues.
                if(cellData1 instanceof IPO)
                {
                    IPO offering1 = (IPO) cellData1;
                    IPO offering2 = (IPO) cellData2;
                    offering1.getName();
                    offering2.getName();
                    cellDate1 = offering1.getListingDate();
                    cellDate2 = offering2.getListingDate();
                }else if(cellData1 instanceof SMEIPO)
                {
                    SMEIPO offering1 = (SMEIPO) cellData1;
                    SMEIPO offering2 = (SMEIPO) cellData2;
                    offering1.getName();
                    offering2.getName();
                    cellDate1 = offering1.getListingDate();
                    cellDate2 = offering2.getListingDate();
                }else if(cellData1 instanceof BuyBack) {
                    BuyBack offering1 = (BuyBack) cellData1;
                    BuyBack offering2 = (BuyBack) cellData2;
                    offering1.getName();
                    offering2.getName();
                    cellDate1 = offering1.getBoardMeetingDate();
                    cellDate2 = offering2.getBoardMeetingDate();
                }else if(cellData1 instanceof OFSSection) {
                    OFSSection offering1 = (OFSSection) cellData1;
                    OFSSection offering2 = (OFSSection) cellData2;
                    offering1.getName();
                    offering2.getName();
                    cellDate1 = offering1.getEndDate();
                    cellDate2 = offering2.getEndDate();
                }else if(cellData1 instanceof RightIssues) {
                    RightIssues offering1 = (RightIssues) cellData1;
                    RightIssues offering2 = (RightIssues) cellData2;
                    offering1.getName();
                    offering2.getName();
                    cellDate1 = offering1.getEndDate();
                    cellDate2 = offering2.getEndDate();
                }
                if (cellDate1.length() > 0 && cellDate2.length() > 0) {
                    Date listingDate1 = appData.getDateFromDateString(AppConstant.ipoDateFormat, cellDate1);
                    Date listingDate2 = appData.getDateFromDateString(AppConstant.ipoDateFormat, cellDate2);
                    // Direction depends on getOfferingCellStatus: when both records report 2, the
                    // later date goes first; when both report 1, the earlier one does; any other
                    // pair of statuses leaves the result at 0.
                    if((appData.getOfferingCellStatus(cellData1) == 2) &&
                            (appData.getOfferingCellStatus(cellData2) == 2)){
                        comparison = (listingDate2.compareTo(listingDate1));
                    }else if((appData.getOfferingCellStatus(cellData1) == 1) &&
                            (appData.getOfferingCellStatus(cellData2) == 1)){
                        comparison = listingDate1.compareTo(listingDate2);
                    }
                }else if (cellDate1.length() > 0){
                    // A dated record precedes an undated one, whatever its status.
                    comparison = -1;
                }else if (cellDate2.length() > 0){
                    comparison = 1;
                }
            }
        }
        return comparison;
    }
}
