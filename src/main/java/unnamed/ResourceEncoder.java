package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

/**
 * Encoder interface associated with an EncodeStrategy enum denoting the type of encoder.
 *
 * @param <T> The type of the data that should be encoded using this encoder.
 */
public interface ResourceEncoder<T> extends Encoder<Resource<T>> {

	/**
	 * Get encode strategy associated with the encoder
	 * @param options The set of options to apply to the encoder.
	 */
	@NonNull
	EncodeStrategy getEncodeStrategy(@NonNull Options options);
}
