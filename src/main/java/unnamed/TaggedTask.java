/*
 * Bundles one payload object with a byte tag into a zero-argument function, so that many unrelated
 * deferred actions can share one class. invoke() switches on the tag, casts the payload to the
 * type that branch expects, and returns that branch's result, or Unit for side-effect-only work.
 * The branches include building settings and clients, decoding an animated GIF into a drawable,
 * formatting an IPv6 address, sending an HTTP/2 ping, and resolving view models. The tag and
 * payload must be paired correctly by whoever constructs the object, because a mismatch only fails
 * as a ClassCastException when invoke() runs.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.graphics.Picture;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.ComponentActivity;
import androidx.biometric.internal.ui.FingerprintDialogActivity;

import com.amplifyframework.foundation.store.EncryptedKeyValueRepository;
import com.amplifyframework.statemachine.codegen.data.IdToken;

import io.intercom.android.sdk.m5.preview.data.IntercomPreviewArgs;
import io.intercom.android.sdk.m5.preview.ui.IntercomPreviewActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

public final class TaggedTask implements Function0 {
  /**
   * The concrete type of the payload is fixed by the tag: each case in invoke() casts it to a
   * different class.
   */
  public final Object payload;
  /**
   * Tags 0 to 28 select an explicit case; any other value falls through to the default branch,
   * which expects an ObjectTriple.
   */
  public final byte tag;

  public TaggedTask(Object payload, byte tag) {
    this.tag = tag;
    this.payload = payload;
  }

  /**
   * Always stores tag 9, so invoke() runs the given action and returns Boolean.TRUE.
   */
  public TaggedTask(Action action, ActionTag marker) {
    this.tag = 9;
    this.payload = action;
  }

  @Override
  public final Object invoke() {
    try {
      switch (tag) {
        case 0:
          return new AnchoredOffset((OffsetAnchor) payload, 0.0F);
        case 1:
          return ((LazyValueHolder) payload).compute();
        case 2:
          // The prefix is followed by a line break, so the request string starts on its own line.
          return "Canonical request:\n".concat(((CanonicalRequest) payload).requestString);
        case 3: {
          ClientSettings settings = (ClientSettings) payload;
          // Copies only the transport and options from the existing settings into a fresh builder;
          // no other fields are carried over.
          SettingsBuilder builder = new SettingsBuilder((byte) 2);
          builder.transport = settings.transport;
          builder.options = settings.options;
          return new SettingsClient(builder);
        }
        case 4:
          return ((TokenOwner) payload).tokens.lookup(34);
        case 5:
          ((ClosableResource) payload).close();
          return Unit.INSTANCE;
        case 6:
          return payload;
        case 7: {
          Credentials credentials = (Credentials) payload;
          StringBuilder builder = new StringBuilder("obtained credentials from container metadata service; expiration=");
          Timestamp expiration = ((BasicCredentials) credentials).expiration;
          String formatted = null;
          if (expiration != null) {
            formatted = expiration.format(TimestampFormat.ISO_8601);
          }
          // When there is no expiration, formatted stays null, and StringBuilder.append writes the
          // literal text "null".
          return builder.append(formatted).toString();
        }
        case 8:
          return EncryptedKeyValueRepository.sharedPreferences((EncryptedKeyValueRepository) payload);
        case 9:
          ((Action) payload).invoke();
          return Boolean.TRUE;
        case 10: {
          File it = (File) payload;
          // Removal happens under the shared lock, so it cannot interleave with other code that
          // uses openPaths under the same lock.
          synchronized (ActiveFiles.LOCK) {
            ActiveFiles.openPaths.remove(it.getAbsolutePath());
          }
          return Unit.INSTANCE;
        }
        case 11: {
          ComponentActivity activity = (FingerprintDialogActivity) payload;
          return activity.getDefaultViewModelProviderFactory();
        }
        case 12:
          ((StartupGate) payload).latch.await();
          return Unit.INSTANCE;
        case 13:
          ((WebViewCallback) ((WebViewBridge) payload).internalWebViewCallback).listener = null;
          return Unit.INSTANCE;
        case 14: {
          GifDecodeTask decodeTask = (GifDecodeTask) payload;
          ImageSource source = decodeTask.source;
          DecodeOptions options = decodeTask.options;
          Source rawSource = source.source();
          FrameDelaySource delaySource = new FrameDelaySource(rawSource);
          BufferedSource buffered = Okio.buffer(delaySource);
          Movie movie;
          try {
            // The stream is read through FrameDelaySource and an Okio buffer, and it is closed on
            // both the failure path and the success path.
            movie = Movie.decodeStream(buffered.inputStream());
          } catch (Throwable e) {
            try {
              throw e;
            } finally {
              CloseableKt.closeFinally(buffered, e);
            }
          }
          buffered.close();
          Object result = null;
          // A movie that is null or has a zero width or height is treated as a decode failure and
          // raises IllegalStateException.
          if (movie != null && movie.width() > 0 && movie.height() > 0) {
            Bitmap.Config config;
            // RGB_565 is chosen only when the movie is opaque and the options allow it. Otherwise
            // the requested config is used, with HARDWARE replaced by ARGB_8888, because a
            // hardware bitmap cannot be drawn into by a Canvas.
            if (movie.isOpaque() && options.allowRgb565) {
              config = Bitmap.Config.RGB_565;
            } else {
              config = options.config;
              if (config == Bitmap.Config.HARDWARE) {
                config = Bitmap.Config.ARGB_8888;
              }
            }
            ImageScale scale = options.scale;
            Parameters parameters = options.parameters;
            GifMovieDrawable drawable = new GifMovieDrawable(movie, config, scale);
            Integer repeat = (Integer) parameters.value("coil#repeat_count");
            int repeatCount;
            if (repeat != null) {
              repeatCount = repeat;
            } else {
              // With no repeat count in the parameters the value is -1. Any value of -1 or higher
              // is accepted; for example, -2 fails with "Invalid repeatCount: -2".
              repeatCount = -1;
            }
            if (repeatCount >= -1) {
              drawable.repeatCount = repeatCount;
              Function0 onStart = (Function0) parameters.value("coil#animation_start_callback");
              Function0 onEnd = (Function0) parameters.value("coil#animation_end_callback");
              // A callback adapter is added only when at least one of the start or end callbacks
              // is present.
              if (onStart != null || onEnd != null) {
                AnimationCallbackAdapter callbacks = new AnimationCallbackAdapter(onStart, onEnd);
                drawable.animationCallbacks.add(callbacks);
              }
              GifTransformation transformation = (GifTransformation) parameters.value("coil#animated_transformation");
              Movie drawableMovie = drawable.movie;
              // The transformation is recorded once into a Picture sized to the movie, and the
              // opacity it returns is stored. Without a transformation, the picture, opacity and
              // flag are reset so that no earlier transformation stays in effect.
              if (transformation != null && drawableMovie.width() > 0 && drawableMovie.height() > 0) {
                Picture picture = new Picture();
                drawable.pixelOpacity = transformation.transform(picture.beginRecording(drawableMovie.width(), drawableMovie.height()));
                picture.endRecording();
                drawable.picture = picture;
                drawable.hasTransformation = true;
              } else {
                drawable.picture = null;
                drawable.pixelOpacity = Opacity.UNCHANGED;
                drawable.hasTransformation = false;
              }
              drawable.invalidateSelf();
              result = new DecodedImage(drawable, false);
            } else {
              throw new IllegalArgumentException("Invalid repeatCount: " + repeatCount);
            }
          } else {
            throw new IllegalStateException("Failed to decode GIF.");
          }
          return result;
        }
        case 15: {
          CameraFeature feature = ((FeatureHolder) payload).feature();
          // The index starts at 2, which is the value VIDEO_STABILIZATION keeps. The full mapping
          // is DYNAMIC_RANGE 0, FPS_RANGE 1, VIDEO_STABILIZATION 2, IMAGE_FORMAT 3 and
          // RECORDING_QUALITY 4.
          int index = 2;
          switch (feature) {
            case DYNAMIC_RANGE:
              index = 0;
              break;
            case FPS_RANGE:
              index = 1;
              break;
            case VIDEO_STABILIZATION:
              break;
            case IMAGE_FORMAT:
              index = 3;
              break;
            case RECORDING_QUALITY:
              index = 4;
              break;
            default:
              WhenBranches.noMatch();
              return null;
          }
          return index;
        }
        case 16: {
          RequestParams request = (RequestParams) payload;
          return RequestFactory.create(null, ContentDefaults.NONE, request.path, request.body, true);
        }
        case 17: {
          Http2Session session = (Http2Session) payload;
          try {
            // If writing the ping fails with an IOException, the whole session is closed, with
            // PROTOCOL_ERROR used as both error codes.
            session.writer.ping(2, 0, false);
          } catch (IOException e) {
            StreamErrorCode protocol = StreamErrorCode.PROTOCOL_ERROR;
            session.close(protocol, protocol, e);
          }
          return Unit.INSTANCE;
        }
        case 18:
          return (CachedInstance) payload;
        case 19:
          return IdToken.claims((IdToken) payload);
        case 20: {
          AnalyticsSession session = (AnalyticsSession) payload;
          HashMap properties = new HashMap(session.deviceInfo.properties());
          EventRouter router = session.eventRouter;
          Location location = session.locationTracker.lastLocation;
          // A single launch event is built from a copy of the device properties and the last known
          // location. The router then splits it into a local list and a remote list.
          List events = CollectionsKt.listOf(new AnalyticsEvent("App Launched", properties, null, location, null, 20));
          List localEvents = router.localEvents(events);
          List remoteEvents = router.remoteEvents(events);
          // Each list is processed only when it is non-empty, so a router that sends the event
          // nowhere causes no processing.
          if (!localEvents.isEmpty()) {
            session.processLocal(localEvents);
          }
          if (!remoteEvents.isEmpty()) {
            session.processRemote(remoteEvents, true);
          }
          return Unit.INSTANCE;
        }
        case 21: {
          UpdateManager manager = ((UpdateController) payload).updateManager;
          if (manager != null) {
            UpdateService service = manager.service;
            String packageName = manager.context.getPackageName();
            ServiceBinding binding = service.binding;
            // Without a service binding, error code -9 is logged only if the log tag is loggable
            // at ERROR level, and no task is posted.
            if (binding == null) {
              PlayLogger logger = UpdateService.LOG;
              Object[] args = {-9};
              if (Log.isLoggable("PlayCore", Log.ERROR)) {
                Log.e("PlayCore", PlayLogger.format(logger.tag, "onError(%d)", args));
              }
              TaskResults.forError(new UpdateException(-9));
            } else {
              UpdateService.LOG.info("completeUpdate(%s)", packageName);
              TaskSource taskSource = new TaskSource();
              ServiceTask request = new ServiceTask(service, taskSource, taskSource, packageName, (byte) 1);
              // The completion request is wrapped in a second task that is bound to the binding,
              // and that outer task runs on the binding's handler thread, not on the caller's
              // thread.
              ServiceTask task = new ServiceTask(binding, taskSource, taskSource, request, (byte) 2);
              binding.handler().post(task);
            }
          }
          return Unit.INSTANCE;
        }
        case 22: {
          FlowHolder holder = (FlowHolder) payload;
          TaskScope scope = holder.scope;
          StateStore state = holder.state;
          FlowBlock block = new FlowBlock(holder, null);
          return new ScopedFlow(scope, state, block);
        }
        case 23:
          return ImmutableLists.copyOf(((ItemProvider) payload).items());
        case 24: {
          Object systemService = ((View) ((ViewReference) payload).view).getContext().getSystemService("input_method");
          return (InputMethodManager) systemService;
        }
        case 25: {
          IntercomPreviewActivity activity = (IntercomPreviewActivity) payload;
          IntercomPreviewArgs args = activity.previewArgs();
          PreviewViewModelFactory factory = new PreviewViewModelFactory(args, (byte) 2);
          ModelStore viewModelStore = activity.getViewModelStore();
          ExtrasBundle defaultViewModelCreationExtras = activity.getDefaultViewModelCreationExtras();
          ViewModelResolver resolver = new ViewModelResolver(viewModelStore, factory, defaultViewModelCreationExtras);
          // The store key is the default-key prefix followed by the class's qualified name. Local
          // and anonymous classes have no qualified name and are rejected with an exception.
          ClassReference modelClass = ClassRefs.of(PreviewViewModel.class);
          String qualifiedName = modelClass.qualifiedName();
          Object result = null;
          if (qualifiedName != null) {
            result = (PreviewViewModel) resolver.get(modelClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName));
          } else {
            throw new UnsupportedOperationException("Local and anonymous classes can not be ViewModels");
          }
          return result;
        }
        case 26: {
          Ipv6Address address = (Ipv6Address) payload;
          LazyValue segments = address.segments;
          String text = "::";
          byte[] bytes = address.bytes;
          String scopeId = address.scopeId;
          byte[] prefix = Ipv6Address.IPV4_MAPPED_PREFIX;
          Object mapped = null;
          int length = prefix.length;
          int prefixIndex = 0;
          // byteIndex advances in step with prefixIndex, so the loop compares the address bytes
          // one by one against the prefix. If every prefix byte matches, the remaining bytes
          // become the IPv4 part.
          int byteIndex = 0;
          // An address that starts with the IPv4-mapped prefix is shown as ::ffff:a.b.c.d
          while (true) {
            if (prefixIndex >= length) {
              byte[] ipv4Bytes = ArraysKt.sliceArray(bytes, RangesKt.until(prefix.length, bytes.length));
              mapped = new Ipv4Address(ipv4Bytes);
              break;
            }
            byte expected = prefix[prefixIndex];
            int nextByteIndex = byteIndex + 1;
            if (bytes[byteIndex] != expected) {
              break;
            }
            prefixIndex++;
            byteIndex = nextByteIndex;
          }
          // The loopback address becomes "::1". The any address keeps the initial "::". Every
          // other address is either shown in mapped form or formatted from its segments.
          if (address.equals(Ipv6Address.LOOPBACK)) {
            text = "::1";
          } else if (!address.equals(Ipv6Address.ANY)) {
            if (mapped != null) {
              text = "::ffff:" + mapped;
            } else {
              StringBuilder builder = new StringBuilder();
              ZeroRun run = new ZeroRun();
              ZeroRun longestRun = new ZeroRun();
              short[] values = ((Segments) segments.getValue()).values;
              int index = 0;
              // Find the longest run of zero segments to collapse into "::"
              for (short value : values) {
                int nextIndex = index + 1;
                if (value == 0) {
                  int runLength = run.length;
                  if (runLength == 0) {
                    run.start = index;
                  }
                  runLength++;
                  run.length = runLength;
                  // longestRun points at the same object as run, so it keeps growing while that
                  // run continues. A non-zero segment replaces run with a new object and leaves
                  // longestRun unchanged. Because the comparison is strict, the earlier of two
                  // equal runs wins.
                  if (runLength > longestRun.length) {
                    longestRun = run;
                  }
                } else {
                  run = new ZeroRun();
                }
                index = nextIndex;
              }
              // Only runs longer than one segment are collapsed. For example, segments
              // 2001,db8,0,0,0,0,0,1 give a run with start 2 and length 5, so segments 0 and 1 are
              // written, then "::", then segment 7. A single zero segment is written out in full.
              if (longestRun.length > 1) {
                address.appendSegments(builder, RangesKt.until(0, longestRun.start));
                builder.append("::");
                address.appendSegments(builder, RangesKt.until(longestRun.start + longestRun.length, ((Segments) segments.getValue()).values.length));
              } else {
                short[] allValues = ((Segments) segments.getValue()).values;
                int last = allValues.length - 1;
                address.appendSegments(builder, new IntRange(0, last));
              }
              text = builder.toString();
            }
          }
          // A scope id, when present, is appended after a '%' sign, whichever form the text took.
          return scopeId != null ? text + '%' + scopeId : text;
        }
        case 27: {
          PendingTask pendingTask = ((TaskHost) payload).pendingTask;
          if (pendingTask != null) {
            // The task is cancelled only if one is pending. With no pending task this branch does
            // nothing and returns Unit.
            TaskCancellation.cancel(pendingTask);
          }
          return Unit.INSTANCE;
        }
        case 28: {
          View view = ((InputHost) payload).view;
          return new BaseInputConnection(view, false);
        }
        default: {
          // The triple's parts are cast in a fixed order: first the context, second the executor
          // and third the handler.
          ObjectTriple triple = (ObjectTriple) payload;
          Context context = (Context) triple.first;
          ExecutorService executor = (ExecutorService) triple.second;
          Handler handler = (Handler) triple.third;
          return new BackgroundService(context, executor, handler);
        }
      }
    } catch (Throwable thrown) {
      // The helper throws the original Throwable itself, so the throw keyword is there only
      // because Java requires the method to end in a return or a throw.
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows checked exceptions from the body unchanged, since invoke() cannot declare them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
