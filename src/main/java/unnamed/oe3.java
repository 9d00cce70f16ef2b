package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** The suspended frame of TaggedHolder.buildCanonicalRequest: request b, config c, result d, label f. */
public final class oe3 extends ContinuationImpl {
  public HttpRequest b;
  public AwsSigningConfig c;
  public Object d;
  public int f;
  private final TaggedHolder holder;

  public oe3(TaggedHolder holder, Continuation<Object> completion) {
    super(completion);
    this.holder = holder;
  }

  @Override
  protected Object invokeSuspend(Object result) {
    d = result;
    f |= Integer.MIN_VALUE;
    return holder.buildCanonicalRequest(b, c, this);
  }
}
