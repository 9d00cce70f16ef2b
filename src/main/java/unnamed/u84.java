package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** The suspended frame of TaggedHolder.k: request context b, result c, label e. */
public final class u84 extends ContinuationImpl {
  public RequestContext b;
  public Object c;
  public int e;
  private final TaggedHolder holder;

  public u84(TaggedHolder holder, Continuation<Object> completion) {
    super(completion);
    this.holder = holder;
  }

  @Override
  protected Object invokeSuspend(Object result) {
    c = result;
    e |= Integer.MIN_VALUE;
    return holder.k(b, this);
  }
}
