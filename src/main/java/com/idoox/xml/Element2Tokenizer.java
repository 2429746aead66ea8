package com.idoox.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.idoox.util.RuntimeWrappedException;
import org.w3c.dom.Element;

/**
 * Tokenizer over a DOM element: the element is written out and read back as a stream, so its
 * xmlns attributes are namespace declarations and not attributes.
 */
public class Element2Tokenizer extends StaxTokenizer {
    public Element2Tokenizer(Element element) {
        super(read(element));
    }

    private static XMLStreamReader read(Element element) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Writing out and reparsing makes xmlns attributes real declarations the tokenizer
            // tracks, at the cost of a full copy.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(element), new StreamResult(out));
            return createFactory().createXMLStreamReader(new ByteArrayInputStream(out.toByteArray()));
        } catch (TransformerException | XMLStreamException e) {
            // Unchecked, since the constructor declares no exceptions.
            throw new RuntimeWrappedException(e);
        }
    }
}
