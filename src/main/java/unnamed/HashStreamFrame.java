package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** The suspended frame of TaggedHolder.hashStream: its hasher, result and label. */
public final class HashStreamFrame extends ContinuationImpl {
  public Sha256 hasher;
  public Object result;
  public int label;
  private final TaggedHolder holder;

  public HashStreamFrame(TaggedHolder holder, Continuation<Object> completion) {
    super(completion);
    this.holder = holder;
  }

  @Override
  protected Object invokeSuspend(Object result) {
    this.result = result;
    label |= Integer.MIN_VALUE;
    // the stream is read only at the first entry
    return holder.hashStream(new okio.Buffer(), this);
  }
}
