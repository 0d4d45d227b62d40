package app.ui;

import com.quamero.app.MainActivity;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the URL and returns the address of the last request made, which is the final URL after
 * any redirects.
 */
public final class ResolveRedirectCoroutine extends SuspendLambda
        implements Function2<Object, Object, Object> {

    public final MainActivity activity;

    public final String url;

    public ResolveRedirectCoroutine(Continuation continuation, MainActivity mainActivity, String url) {
        super(2, continuation);
        this.url = url;
        activity = mainActivity;
    }

    /**
     * For callers already on a background dispatcher: the same lambda without a completion, run
     * through by {@link #invoke()}.
     */
    public ResolveRedirectCoroutine(MainActivity mainActivity, String url) {
        this(null, mainActivity, url);
    }

    /**
     * Runs the body at once on the calling thread (it never suspends) and returns the URL left after
     * redirects. Blocking: call it off the main thread.
     */
    public final String invoke() {
        return (String) invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ResolveRedirectCoroutine(continuation, activity, url);
    }
    
	@Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ResolveRedirectCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Checks the incoming result before the request is made; this lambda never suspends.
        kotlin.ResultKt.throwOnFailure(result);

        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                .build();

        // A blocking call, so it must run off the main thread. The body is discarded and only the
        // final request URL is kept.
        Response response = RequestDownloadLinkJobKt.executeCall(activity.getHttpClient().newCall(request));
        String finalUrl = response.request().url().toString();
        // Closing the response frees the connection. The final URL is read before closing.
        response.close();
        return finalUrl;
    }
}
