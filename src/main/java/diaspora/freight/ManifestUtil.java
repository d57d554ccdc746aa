/*
 * Renders manifest items as an HTML fragment, escaping the type names and grouping the volumes by
 * thousands.
 */
package diaspora.freight;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Formatting of manifests.
 */
public class ManifestUtil {
	private ManifestUtil() {
	}

	/**
	 * An HTML table with one row per item: type, then volume. It has no html element of its own,
	 * so it can be embedded in other HTML text.
	 */
	public static String manifestToHTMLTable(List<ManifestItem> items) {
		// Made on each call, so concurrent callers share no formatter; 1234567 prints as
		// 1,234,567, using the default locale's grouping separator.
		DecimalFormat format = new DecimalFormat("#,##0");
		StringBuilder sb = new StringBuilder("<table>");
		if (items == null || items.isEmpty()) {
			sb.append("<tr><td>nothing</td></tr>");
		} else {
			for (ManifestItem item : items) {
				sb.append("<tr><td>").append(escape(String.valueOf(item.getType())))
					.append("</td><td align=\"right\">").append(format.format(item.getVolume()))
					.append("</td></tr>");
			}
		}
		return sb.append("</table>").toString();
	}

	private static String escape(String s) {
		// Ampersands are replaced first, so the & in the later &lt; and &gt; is not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
