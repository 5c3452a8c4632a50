// Stand-in for the maker's support library (not served): a payment result, parsed from Alipay's result
// string resultStatus={...};memo={...};result={...} or filled in field by field.
package valmelor.mobile.support.app;

public class XKPayResult {
	public String code;
	public String memo;
	public String result;

	public XKPayResult() {
	}

	public XKPayResult(String raw) {
		for (String part : raw.split(";")) {
			int open = part.indexOf("={");
			if (open < 0 || !part.endsWith("}")) {
				continue;
			}
			String key = part.substring(0, open);
			String value = part.substring(open + 2, part.length() - 1);
			if (key.equals("resultStatus")) {
				code = value;
			} else if (key.equals("memo")) {
				memo = value;
			} else if (key.equals("result")) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return code;
	}

	public String getMemo() {
		return memo;
	}
}
