/*
 * Resumes a suspended resolveEndpoint on its TaggedHolder, passing back the saved request context
 * and this frame, with label's sign bit set over the stored step.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** The suspended frame of TaggedHolder.resolveEndpoint: its request context, result and label. */
public final class ResolveEndpointFrame extends ContinuationImpl {
  public RequestContext context;
  public Object result;
  public int label;
  private final TaggedHolder holder;

  public ResolveEndpointFrame(TaggedHolder holder, Continuation<Object> completion) {
    super(completion);
    this.holder = holder;
  }

  @Override
  protected Object invokeSuspend(Object result) {
    this.result = result;
    label |= Integer.MIN_VALUE;
    return holder.resolveEndpoint(context, this);
  }
}
