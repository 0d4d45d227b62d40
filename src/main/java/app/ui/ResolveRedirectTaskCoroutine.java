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
 * Does the same as ResolveRedirectCoroutine: it returns the URL left after redirects for the given
 * address.
 */
public final class ResolveRedirectTaskCoroutine extends SuspendLambda
        implements Function2<Object, Object, Object> {

    public final MainActivity activity;

    public final String url;

    public ResolveRedirectTaskCoroutine(Continuation continuation, MainActivity mainActivity, String url) {
        super(2, continuation);

		this.url = url;
        activity = mainActivity;
    }

    /**
     * For callers already on a background dispatcher: the same lambda without a completion, run
     * through by {@link #run()}.
     */
    public ResolveRedirectTaskCoroutine(MainActivity mainActivity, String url) {
        this(null, mainActivity, url);
    }

    /**
     * Runs the body at once on the calling thread (it never suspends) and returns the URL left after
     * redirects. Blocking: call it off the main thread.
     */
    public final String run() {
        return (String) invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ResolveRedirectTaskCoroutine(continuation, activity, url);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ResolveRedirectTaskCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Checks the incoming result before the request; the body never suspends.
        kotlin.ResultKt.throwOnFailure(result);

        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                .build();

        // A blocking network call; it must not run on the main thread.
        Response response = RequestDownloadLinkJobKt.executeCall(activity.getHttpClient().newCall(request));
        String finalUrl = response.request().url().toString();
        // Frees the connection once the final URL string has been copied out.
        response.close();
        return finalUrl;
    }
}
