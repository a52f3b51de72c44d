package unnamed;

import com.bumptech.glide.request.target.BaseTarget;

/** Glide's BaseTarget: a target that keeps its request; subclasses give the size. */
public abstract class Target<Z> extends BaseTarget<Z> {
}
