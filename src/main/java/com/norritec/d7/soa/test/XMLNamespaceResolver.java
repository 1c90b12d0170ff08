package com.norritec.d7.soa.test;

import java.util.HashMap;
import java.util.Map;

import oracle.xml.parser.v2.NSResolver;

/**
 * Resolves the namespace prefixes used in XPath queries.
 *
 */
public class XMLNamespaceResolver implements NSResolver {

    /**
     * Namespace URIs by prefix.
     */
    private final Map<String, String> namespaces = new HashMap<String, String>();

    /**
     * Adds a namespace prefix.
     * 
     * @param prefix String Prefix
     * @param uri String Namespace URI
     */
    public void addNamespacePrefix(final String prefix, final String uri) {
        this.namespaces.put(prefix, uri);
    }

    /**
     * @see oracle.xml.parser.v2.NSResolver#resolveNamespacePrefix(java.lang.String)
     * 
     * @param prefix String
     * 
     * @return <code>String</code>, null for an unknown prefix
     */
    @Override
    public String resolveNamespacePrefix(final String prefix) {
        return (this.namespaces.get(prefix));
    }

}
