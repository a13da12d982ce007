// Stand-in for the stock org.teleal.cling.support.contentdirectory.DIDLParser (UPnP library 1.x, not served):
// jUPnP's DIDL-Lite parser and generator.
package org.teleal.cling.support.contentdirectory;

import javax.xml.transform.TransformerException;

import org.teleal.cling.support.model.DIDLContent;

/**
 * generate rethrows TransformerException and runtime exceptions unchanged, and wraps other
 * exceptions in TransformerException.
 */
public class DIDLParser {
    private final org.jupnp.support.contentdirectory.DIDLParser jupnp =
            new org.jupnp.support.contentdirectory.DIDLParser();

    public DIDLContent parse(String xml) throws Exception {
        return new DIDLContent(jupnp.parse(xml));
    }

    public String generate(DIDLContent content, boolean nestedItems) throws TransformerException {
        try {
            return jupnp.generate(content.jupnp, nestedItems);
        } catch (TransformerException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new TransformerException(e);
        }
    }
}
