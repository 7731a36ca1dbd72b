/*
 * Reads and writes a KPRatings.KPRating with TikXml: the num_vote attribute maps to votes and the
 * element's text maps to rating. fromXml first consumes every attribute, then loops over the
 * element's content, skipping or rejecting child elements and joining text pieces, and stops when
 * neither is left. toXml writes the same layout back, with the attribute before the text.
 */
package dkc.video.services.kp.model;

import com.tickaroo.tikxml.TikXmlConfig;
import com.tickaroo.tikxml.XmlReader;
import com.tickaroo.tikxml.XmlWriter;
import com.tickaroo.tikxml.typeadapter.AttributeBinder;
import com.tickaroo.tikxml.typeadapter.TypeAdapter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class KPRating$$TypeAdapter implements TypeAdapter<KPRatings.KPRating> {

  /**
   * Maps attribute names to binders and is built once in the constructor; only num_vote is
   * registered.
   */
  private Map<String, AttributeBinder<KPRatings.KPRating>> attributeBinders;

  public KPRating$$TypeAdapter() {
    attributeBinders = new HashMap<String, AttributeBinder<KPRatings.KPRating>>();

    attributeBinders.put("num_vote", new AttributeBinder<KPRatings.KPRating>() {
      @Override
      public void fromXml(XmlReader reader, TikXmlConfig config, KPRatings.KPRating instance)
          throws IOException {
        instance.votes = reader.nextAttributeValueAsLong();
      }
    });



  }

  public KPRatings.KPRating fromXml(XmlReader reader,
      TikXmlConfig config) throws IOException {
    final KPRatings.KPRating instance = new KPRatings.KPRating();
    final StringBuilder textContent = new StringBuilder();

    // Attributes processing
    while (reader.hasAttribute()) {
      final String attributeName = reader.nextAttributeName();

      AttributeBinder<KPRatings.KPRating> binder = attributeBinders.get(attributeName);
      if (binder != null) {
        binder.fromXml(reader, config, instance);
      } else {
        // An unknown attribute throws only when the config asks for it. Namespace declarations
        // starting with "xmlns" are always skipped.
        if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
          throw new IOException("Could not map the xml attribute with the name '" + attributeName
              + "' at path " + reader.getPath() + " to java class. "
              + "Have you annotated such a field in your java class to map this xml attribute? "
              + "Otherwise you can turn this error message off with TikXml.Builder"
              + "().exceptionOnUnreadXml(false).build().");
        } else {
          reader.skipAttributeValue();
        }
      }
    }

    // child elements are skipped, text content is collected
    while (true) {
      // No child element is mapped, so any child fails parsing when exceptionOnUnreadXml is set
      // and is skipped whole otherwise.
      if (reader.hasElement()) {
        reader.beginElement();
        final String elementName = reader.nextElementName();

        if (config.exceptionOnUnreadXml()) {
          throw new IOException("Could not map the xml element with the tag name <" + elementName + "> "
              + "at path '" + reader.getPath() + "' to java class. "
              + "Have you annotated such a field in your java class to map this xml attribute? "
              + "Otherwise you can turn this error message off with TikXml.Builder"
              + "().exceptionOnUnreadXml(false).build().");
        } else {
          reader.skipRemainingElement();
        }
      } else if (reader.hasTextContent()) {
        final String text = reader.nextTextContent();
        // Text split around a skipped child is joined, e.g. "7." and "5" around an empty child
        // give "7.5".
        textContent.append(text);
      } else {
        break;
      }
    }
    // With no text content the rating becomes an empty string, never null.
    instance.rating = textContent.toString();

    return instance;
  }

  public void toXml(XmlWriter writer, TikXmlConfig config, KPRatings.KPRating input, String elementName)
      throws IOException {
    if (input == null) return;
    // A null element name falls back to "kPRating".
    if (elementName == null) {
      writer.beginElement("kPRating");
    } else {
      writer.beginElement(elementName);
    }

    // votes is always written; the text is written only when rating is non-null.
    writer.attribute("num_vote", input.votes);


    if (input.rating != null) writer.textContent(input.rating);


    writer.endElement();
  }
}
