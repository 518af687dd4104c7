package bullshit.dontopen;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;

/**
 * Request for a model readable either as a stream or as a file descriptor. Both loaders are kept
 * alongside the combined provider.
 */
public class StreamTypeRequest<ModelType> extends ModelRequestBuilder<ModelType> {
    private final SourceLoader<ModelType, InputStream> streamLoader;
    private final SourceLoader<ModelType, ParcelFileDescriptor> fileDescriptorLoader;
    private final RequestHub.Config transcoder;

    StreamTypeRequest(Class<ModelType> modelClass, SourceLoader<ModelType, InputStream> streamLoader, SourceLoader<ModelType, ParcelFileDescriptor> fileDescriptorLoader,
                      Context context, LoaderRegistry registry, RequestTracking requestTracker, LifecycleSource lifecycle, RequestHub.Config transcoder) {
        super(context, modelClass,
                buildProvider(registry, streamLoader, fileDescriptorLoader, DecodedWrapper.class, TranscodedResource.class, null),
                registry, requestTracker, lifecycle);
        this.streamLoader = streamLoader;
        this.fileDescriptorLoader = fileDescriptorLoader;
        this.transcoder = transcoder;
    }

    /**
     * Returns null when neither loader is given, and the super constructor then gets a null
     * provider. A null transcoder is looked up in the registry by resource and transcode class;
     * the constructor always passes null.
     */
    private static <A, Z, R> FixedModelLoadProvider<A, StreamDescriptorWrapper, Z, R> buildProvider(LoaderRegistry registry, SourceLoader<A, InputStream> streamLoader,
                                                                          SourceLoader<A, ParcelFileDescriptor> fileDescriptorLoader, Class<Z> resourceClass,
                                                                          Class<R> transcodeClass,
                                                                          TranscoderBase<Z, R> transcoder) {
        if (streamLoader == null && fileDescriptorLoader == null) {
            return null;
        }

        if (transcoder == null) {
            transcoder = registry.getTranscoder(resourceClass, transcodeClass);
        }
        DecodingProvider decoder = registry.getDataProvider(StreamDescriptorWrapper.class, resourceClass);
        // Either loader may be null here, but not both.
        CombinedSourceLoader wrapper = new CombinedSourceLoader<>(streamLoader, fileDescriptorLoader);
        return new FixedModelLoadProvider<>(wrapper, transcoder, decoder);
    }
}
