// Stand-in for the Privobex media SDK's rtmp.PrivobexExtractorsFactory (that SDK is not in the
// tree): the extractors for an RTMP stream, which carries FLV; ExoPlayer's FlvExtractor reads it.
package io.privobex.android.sdk.media.rtmp;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.flv.FlvExtractor;

public class PrivobexExtractorsFactory implements ExtractorsFactory {
    @Override
    public Extractor[] createExtractors() {
        return new Extractor[]{new FlvExtractor()};
    }
}
