package newweb.explorer.fastbrowser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NewsFetcher {

	/**
	 * Reads the RSS 2.0 feed at feedUrl: one map per item, with "title", "url" (its link) and
	 * "date" (its pubDate) where the item has them. A feed that can't be fetched or parsed gives an
	 * empty list.
	 */
	public ArrayList<HashMap<String, String>> fetchNews(String feedUrl) {
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
			NodeList nodes;
			try {
				nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(connection.getInputStream()).getElementsByTagName("item");
			} finally {
				connection.disconnect();
			}
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				HashMap<String, String> item = new HashMap<String, String>();
				putChild(item, "title", element, "title");
				putChild(item, "url", element, "link");
				putChild(item, "date", element, "pubDate");
				items.add(item);
			}
		} catch (Exception e) {
			// an unreachable or unreadable feed leaves the list empty
		}
		return items;
	}

	private static void putChild(HashMap<String, String> item, String key, Element element, String tag) {
		NodeList children = element.getElementsByTagName(tag);
		if (children.getLength() > 0)
			item.put(key, children.item(0).getTextContent().trim());
	}
}
