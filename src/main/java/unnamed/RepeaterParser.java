/*
 * Reads one Lottie repeater object from a JSON reader into a Repeater. Each known key is matched
 * by its position in NAMES, and any other key is skipped. The caller opens the object before parse
 * and closes it after, because parse only loops while more names remain.
 */
package unnamed;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import com.airbnb.lottie.model.animatable.AnimatableTransform;
import com.airbnb.lottie.model.content.Repeater;
import com.airbnb.lottie.parser.AnimatableTransformParser;
import com.airbnb.lottie.parser.AnimatableValueParser;
import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

/**
 * Builds a Repeater field by field. A key that is absent from the input keeps its default, so
 * name, copies, offset and transform may be null and hidden stays false.
 */
public class RepeaterParser {
  /**
   * The case numbers in parse follow this order, so add new keys at the end and give each a
   * matching case.
   */
  public static JsonReader.Options NAMES = JsonReader.Options.of("nm", "c", "o", "tr", "hd");

  public static Repeater parse(JsonReader reader, LottieComposition composition) throws IOException {
    String name = null;
    AnimatableFloatValue copies = null;
    AnimatableFloatValue offset = null;
    AnimatableTransform transform = null;
    boolean hidden = false;
    while (reader.hasNext()) {
      // selectName gives the key's index in NAMES; a key that is not in NAMES falls through to
      // default.
      switch (reader.selectName(NAMES)) {
        case 0:
          name = reader.nextString();
          break;
        case 1:
          copies = AnimatableValueParser.parseFloat(reader, composition, false);
          break;
        case 2:
          offset = AnimatableValueParser.parseFloat(reader, composition, false);
          break;
        case 3:
          transform = AnimatableTransformParser.parse(reader, composition);
          break;
        case 4:
          hidden = reader.nextBoolean();
          break;
        default:
          // Skipping the unknown value moves the reader on to the next name; without it, the next
          // selectName would land on a value instead of a key.
          reader.skipValue();
      }
    }

    return new Repeater(name, copies, offset, transform, hidden);
  }
}
