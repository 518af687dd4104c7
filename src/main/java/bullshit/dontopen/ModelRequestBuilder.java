package bullshit.dontopen;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Builder whose fluent overrides return this type, so chained calls keep access to centerCrop,
 * fitCenter and withCrossFade.
 */
public class ModelRequestBuilder<ModelType> extends RequestBuilderBase<ModelType, StreamDescriptorWrapper, DecodedWrapper, TranscodedResource> {

    ModelRequestBuilder(Context context, Class<ModelType> modelClass, ModelLoadProvider<ModelType, StreamDescriptorWrapper, DecodedWrapper, TranscodedResource> streamModelLoader, LoaderRegistry registry, RequestTracking requestTracker, LifecycleSource lifecycle) {
        super(context, modelClass, streamModelLoader, TranscodedResource.class, registry, requestTracker, lifecycle);
        // cross-fade animation is applied by default
        withCrossFade();
    }

    public ModelRequestBuilder<ModelType> centerCrop() {
        return transform(loaderCore.centerCropTransform());
    }

    /**
     * The base-class hooks route to the public transform methods, so both paths share one
     * implementation.
     */
    @Override
    void applyFitCenter() {
        fitCenter();
    }

    @Override
    void applyCenterCrop() {
        centerCrop();
    }

    public ModelRequestBuilder<ModelType> fitCenter() {
        return transform(loaderCore.fitCenterTransform());
    }

    @Override
    public ModelRequestBuilder<ModelType> load(ModelType resourceId) {
        super.load(resourceId);
        return this;
    }

    @Override
    public ModelRequestBuilder<ModelType> listener(DataListener<StreamDescriptorWrapper> element) {
        super.listener(element);
        return this;
    }

    @Override
    public ModelRequestBuilder<ModelType> error(int errorId) {
        super.error(errorId);
        return this;
    }

    @Override
    public ModelRequestBuilder<ModelType> override(int width, int height) {
        super.override(width, height);
        return this;
    }

    @Override
    public ModelRequestBuilder<ModelType> placeholder(int placeholderId) {
        super.placeholder(placeholderId);
        return this;
    }

    @Override
    public ModelRequestBuilder<ModelType> diskCacheStrategy(DiskCacheStrategy strategy) {
        super.diskCacheStrategy(strategy);
        return this;
    }

    @Override
    public ModelRequestBuilder<ModelType> skipMemoryCache(boolean skip) {
        super.skipMemoryCache(skip);
        return this;
    }

    @Override
    public ModelRequestBuilder<ModelType> decoder(DataDecoder<StreamDescriptorWrapper, DecodedWrapper> bitmapDecoder) {
        super.decoder(bitmapDecoder);
        return this;
    }

    @Override
    public ModelRequestBuilder<ModelType> thumbnail(ThumbnailSpec thumbnailRequest) {
        super.thumbnail(thumbnailRequest);
        return this;
    }

    @Override
    public ModelRequestBuilder<ModelType> transform(ResourceTransform<DecodedWrapper>... transformation) {
        super.transform(transformation);
        return this;
    }

    /**
     * The cast assumes super.copy() returns this runtime class; anything else throws
     * ClassCastException.
     */
    @Override
    public ModelRequestBuilder<ModelType> copy() {
        return (ModelRequestBuilder<ModelType>) super.copy();
    }

    /**
     * clone delegates to copy, so both produce the same kind of duplicate.
     */
    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public DisplayTarget<TranscodedResource> into(ImageView view) {
        return super.into(view);
    }

    /**
     * Marked final because the constructor calls it, and a subclass override would run before that
     * subclass is initialised.
     */
    public final ModelRequestBuilder<ModelType> withCrossFade() {
        super.setAnimation(new CrossFadeAnimator());
        return this;
    }
}
