/*
 * Holds one key mapping and renders it as the inner XML of one Key element; the key list parser
 * fills these fields back from such XML. A blank Name yields no XML at all, and hasName applies
 * the same blank test.
 */
package com.android.wiimu.model.cling_callback.playqueue.keymappingqueue;

import com.android.wiimu.model.cling_callback.playqueue.xml.XmlUtilPlayQueue;

public class KeyItem {

	public String Name = "";

	public String Url = "";

	public String PicUrl = "";

	public String Metadata = "";

	public String Source = "";
	
	public boolean isRadioKey = false;
	
	public String getKeyItemXml() {
		String xml = "";
		if (Name == null || Name.trim().length()==0)
			return xml;

		xml = xml + "<Name>";
		// Every field passes through Decode then Encode, and a null field becomes an empty
		// element.
		xml = xml
				+ XmlUtilPlayQueue.Encode(XmlUtilPlayQueue
						.Decode(Name == null ? "" : Name));
		xml = xml + "</Name>";

		xml = xml + "<PicUrl>";
		xml = xml
				+ XmlUtilPlayQueue.Encode(XmlUtilPlayQueue
						.Decode(PicUrl == null ? "" : PicUrl));
		xml = xml + "</PicUrl>";
		
		xml = xml + "<Source>";
		xml = xml
				+ XmlUtilPlayQueue.Encode(XmlUtilPlayQueue
						.Decode(Source == null ? "" : Source));
		xml = xml + "</Source>";

		// Only radio keys carry Url and Metadata; the parser sets this flag when a parsed Url is
		// non-empty.
		if(isRadioKey){
			xml = xml + "<Url>";
			xml = xml
					+ XmlUtilPlayQueue.Encode(XmlUtilPlayQueue
							.Decode(Url == null ? "" : Url));
			xml = xml + "</Url>";

			xml = xml + "<Metadata>";
			xml = xml
					+ XmlUtilPlayQueue.Encode(XmlUtilPlayQueue
							.Decode(Metadata == null ? "" : Metadata));
			xml = xml + "</Metadata>";
		}
		return xml;
	}
	
	public boolean hasName(){
		return Name != null && Name.trim().length()!=0;
	}
}
