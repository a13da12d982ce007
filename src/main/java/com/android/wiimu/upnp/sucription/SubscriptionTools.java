/*
 * All three service-named getters run the same parser, so AVTransport, RenderingControl and
 * PlayQueue events are read identically. The parser walks every element in document order and
 * fills an insertion-ordered map.
 */
package com.android.wiimu.upnp.sucription;

import com.android.wiimu.log.WiimuLogger;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.state.StateVariableValue;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the LastChange document of a GENA event, e.g. <Event><InstanceID val="0"><TransportState
 * val="PLAYING"/>...</InstanceID></Event>, into element name to val. Of a per-channel value (Volume,
 * Mute) only the Master channel's is kept. No LastChange, or one that does not parse, gives an empty
 * map.
 */
public class SubscriptionTools {

	private static final SubscriptionTools INSTANCE = new SubscriptionTools();

	private SubscriptionTools() {
	}

	public static SubscriptionTools getInstance() {
		return INSTANCE;
	}

	public Map<String, String> getAVTransportLastChanges(GENASubscription subscription) {
		return lastChanges(subscription);
	}

	public Map<String, String> getRenderingControllLastChanges(GENASubscription subscription) {
		return lastChanges(subscription);
	}

	public Map<String, String> getPlayQueueLastChanges(GENASubscription subscription) {
		return lastChanges(subscription);
	}

	private static Map<String, String> lastChanges(GENASubscription subscription) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		// A null subscription is treated like one without LastChange and gives the empty map
		// instead of throwing.
		StateVariableValue lastChange = subscription == null ? null : subscription.getCurrentValues().get("LastChange");
		if (lastChange == null || lastChange.getValue() == null)
			return values;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness keeps getLocalName non-null and lets the "*","*" lookup match
			// elements in the event's default namespace.
			factory.setNamespaceAware(true);
			NodeList nodes = factory.newDocumentBuilder()
					.parse(new InputSource(new StringReader(lastChange.getValue().toString())))
					.getElementsByTagNameNS("*", "*");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				String channel = e.getAttribute("channel");
				// Skips InstanceID and any element on a non-Master channel. For example, Volume
				// channel="LF" val="30" is dropped, while channel="Master" val="40" stores Volume
				// to 40. A later element with the same name overwrites the earlier one.
				if (e.hasAttribute("val") && !"InstanceID".equals(e.getLocalName())
						&& (channel.isEmpty() || "Master".equals(channel)))
					values.put(e.getLocalName(), e.getAttribute("val"));
			}
		} catch (Exception e) {
			WiimuLogger.logE("subscription", "LastChange not readable: " + e);
		}
		return values;
	}
}
