package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** The suspended frame of TaggedHolder.calculatePayloadHash: its result and label. */
public final class CalculatePayloadHashFrame extends ContinuationImpl {
  public Object result;
  public int label;
  private final TaggedHolder holder;

  public CalculatePayloadHashFrame(TaggedHolder holder, Continuation<Object> completion) {
    super(completion);
    this.holder = holder;
  }

  @Override
  protected Object invokeSuspend(Object result) {
    this.result = result;
    label |= Integer.MIN_VALUE;
    // the body is read only at the first entry
    return holder.calculatePayloadHash(EmptyBody.INSTANCE, this);
  }
}
