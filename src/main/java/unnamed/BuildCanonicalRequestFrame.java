/*
 * Resumes a suspended buildCanonicalRequest on its TaggedHolder, handing back the saved request,
 * config and this frame so the call continues where it stopped.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** The suspended frame of TaggedHolder.buildCanonicalRequest: its request, config, result and label. */
public final class BuildCanonicalRequestFrame extends ContinuationImpl {
  public HttpRequest request;
  public AwsSigningConfig config;
  public Object result;
  public int label;
  private final TaggedHolder holder;

  public BuildCanonicalRequestFrame(TaggedHolder holder, Continuation<Object> completion) {
    super(completion);
    this.holder = holder;
  }

  @Override
  protected Object invokeSuspend(Object result) {
    this.result = result;
    // Sets the sign bit over the stored step, leaving the low bits as the point to continue from.
    label |= Integer.MIN_VALUE;
    return holder.buildCanonicalRequest(request, config, this);
  }
}
