/*
 * Holds one console line with its core name and transport properties and extracts either a dotted
 * four-part address or a link speed from it. parseIpAdrs splits the line at dots into SubString
 * segments in a reused instance list and checks them for a starter, two middles and an ender.
 * parseLinkStatus applies a regex instead. The getters return what the last successful parse
 * stored.
 */
package com.ti.uia.autostart;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConsoleString {

    private String consoleLine = "";

    public String coreName = "";

    private String strIpAdrs = "";

    public String getIpAdrs() {
        return this.strIpAdrs;
    }

    public UiaTransportProperties transportProperties = null;

    public ConsoleString(String coreName, UiaTransportProperties transportProperties, String consoleLine) {
        this.coreName = coreName;
        this.consoleLine = consoleLine;
        this.transportProperties = transportProperties;
    }

    public boolean parseIpAdrs() {
        strIpAdrs = "";
        boolean result = false;
        String workStr = this.consoleLine;
        boolean done = false;
        listOfSubStrings.clear();
        int startIndex = 0;
        int index = workStr.indexOf('.');
        // Splitting stops at a dot in position 0, so after ".." or a leading dot the rest stays
        // one segment. Every stored segment is therefore non-empty, which the charAt calls below
        // rely on.
        while (index > 0) {
            String seg = workStr.substring(0, index);
            listOfSubStrings.add(new SubString(seg, startIndex, true));
            startIndex += index + 1;
            workStr = workStr.substring(index + 1);
            index = workStr.indexOf('.');
        }
        if (workStr.length() > 0) {
            listOfSubStrings.add(new SubString(workStr, startIndex, false));
        }
        boolean starterFound = false;
        int num = 0;
        if (listOfSubStrings.size() >= 3 & !done) {
            while (!starterFound && num < listOfSubStrings.size()) {
                SubString str = listOfSubStrings.get(num++);
                starterFound = str.isAValidStarter();
            }
            // Segments before the starter are dropped so that it sits at index 0 and its
            // successors at 1 to 3.
            if (starterFound) {
                while (num > 1) {
                    listOfSubStrings.remove(0);
                    --num;
                }
            }
            // an address needs four dot-separated parts
            if (listOfSubStrings.size() >= 4 && listOfSubStrings.get(1).isAValidMiddle() && listOfSubStrings.get(2).isAValidMiddle() && listOfSubStrings.get(3).isAValidEnder()) {
                done = true;
                result = true;
                strIpAdrs = "" + listOfSubStrings.get(0).getStarter() + listOfSubStrings.get(1).getMiddle() + listOfSubStrings.get(2).getMiddle()
                        + listOfSubStrings.get(3).getEnder();
            }
            else {
                listOfSubStrings.remove(0);
            }
        }
        return result;
    }

    /**
     * Only ASCII 0 to 9 count, unlike Character.isDigit.
     */
    private boolean isANumber(char value) {
        boolean result = false;
        switch (value) {
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
            result = true;
            break;
        default:
            break;
        }
        return result;

    }

    private ArrayList<SubString> listOfSubStrings = new ArrayList<SubString>();

    class SubString {

        public String segment = "";

        public int startIndex = 0;

        public boolean endedWithDot = false;

        public int len() {
            return segment.length();
        }

        public SubString(String segment, int startIndex, boolean endedWithDot) {
            this.segment = segment;
            this.startIndex = startIndex;
            this.endedWithDot = endedWithDot;
        }

        public boolean isAValidStarter() {
            boolean result = false;
            char ch = segment.charAt(segment.length() - 1);
            result = isANumber(ch);
            return result;
        }

        /**
         * Collects the trailing run of digits, so "IP addr 192" yields "192.".
         */
        public String getStarter() {
            String result = "";
            int index = segment.length() - 1;
            while (index >= 0) {
                char ch = segment.charAt(index--);
                if (isANumber(ch)) {
                    result = ch + result;
                }
                else {
                    break;
                }
            }
            result = result + ".";
            return result;
        }

        /**
         * Accepts a segment of at most three ASCII digits; the numeric value isn't limited, so
         * "999" passes.
         */
        public boolean isAValidMiddle() {
            boolean result = false;
            if (segment.length() <= 3) {
                result = true;
                for (int i = 0; i < segment.length(); i++) {
                    char ch = segment.charAt(i);
                    if (!isANumber(ch)) {
                        result = false;
                        break;
                    }
                }
            }
            return result;
        }

        public String getMiddle() {
            return segment + ".";
        }

        public boolean isAValidEnder() {
            boolean result = false;
            char ch = segment.charAt(0);
            result = isANumber(ch);
            return result;
        }

        /**
         * Keeps only the leading digits, so "10 up" yields "10".
         */
        public String getEnder() {
            String result = "";
            int index = 0;
            while (index < segment.length()) {
                char ch = segment.charAt(index++);
                if (isANumber(ch)) {
                    result = result + ch;
                }
                else {
                    break;
                }
            }
            return result;
        }
    }

    /**
     * The whole trimmed line must match: the label, whitespace, then digits, then anything. For
     * example, "Link Status: 100 Mbps" captures "100".
     */
    static final String regexLinkStatus = "Link Status:\\s+(\\d+).*";

    static Pattern patternLinkStatus = Pattern.compile(regexLinkStatus);

    /**
     * Stays null until a successful parseLinkStatus, and a failed parse does not clear it.
     */
    String strSpeed = null;

    public String getLinkSpeed() {
        return strSpeed;
    }

    public boolean parseLinkStatus() {
        String input = this.consoleLine.trim();
        Matcher matcher = patternLinkStatus.matcher(input);
        if (!matcher.matches()) {
            return false;
        }
        int gc = matcher.groupCount();
        if (gc != 1) {
            return false;
        }
        strSpeed = matcher.group(1);
        return true;
    }
}
