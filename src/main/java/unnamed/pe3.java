package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** The suspended frame of TaggedHolder.hashStream: hasher b, result c, label e. */
public final class pe3 extends ContinuationImpl {
  public Sha256 b;
  public Object c;
  public int e;
  private final TaggedHolder holder;

  public pe3(TaggedHolder holder, Continuation<Object> completion) {
    super(completion);
    this.holder = holder;
  }

  @Override
  protected Object invokeSuspend(Object result) {
    c = result;
    e |= Integer.MIN_VALUE;
    // the stream is read only at the first entry
    return holder.hashStream(new okio.Buffer(), this);
  }
}
