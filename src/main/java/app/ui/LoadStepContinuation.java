package app.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

/**
 * Holds the state of a suspended RequestTracker.load call, so that resuming re-enters load with
 * this continuation.
 */
public final class LoadStepContinuation extends ContinuationImpl {
    
	public final RequestTracker owner;

	public Object result;

    public int label;

    public LoadStepContinuation(RequestTracker requestTracker, ContinuationImpl continuation) {
        super(continuation);
        owner = requestTracker;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        result = value;
        // sign bit marks that the suspended call is being resumed
        label |= Integer.MIN_VALUE;
        Object returned = owner.load(null, null, this);
        // A suspension passes through unwrapped; the finished value is no inline class, so it needs no box.
        return returned == CoroutineSingletons.COROUTINE_SUSPENDED
			? returned
			: returned;
    }
}
