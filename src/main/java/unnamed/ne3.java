package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** The suspended frame of TaggedHolder.calculatePayloadHash: result b, label d. */
public final class ne3 extends ContinuationImpl {
  public Object b;
  public int d;
  private final TaggedHolder holder;

  public ne3(TaggedHolder holder, Continuation<Object> completion) {
    super(completion);
    this.holder = holder;
  }

  @Override
  protected Object invokeSuspend(Object result) {
    b = result;
    d |= Integer.MIN_VALUE;
    // the body is read only at the first entry
    return holder.calculatePayloadHash(EmptyBody.INSTANCE, this);
  }
}
