// Stand-in for Firebase JobDispatcher's Job and Job.Builder (the library is not served here).
package com.firebase.jobdispatcher;

public final class Job {

    private final Builder builder;

    private Job(Builder builder) {
        this.builder = builder;
    }

    String getService() {
        return builder.service.getName();
    }

    String getTag() {
        return builder.tag;
    }

    boolean isRecurring() {
        return builder.recurring;
    }

    Trigger getTrigger() {
        return builder.trigger;
    }

    boolean shouldReplaceCurrent() {
        return builder.replaceCurrent;
    }

    RetryStrategy getRetryStrategy() {
        return builder.retryStrategy;
    }

    public static final class Builder {

        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        /**
         * A job built without a trigger gets a zero-second window here, where the library's
         * builder defaults to Trigger.NOW.
         */
        private Trigger trigger = Trigger.executionWindow(0, 0);
        private boolean replaceCurrent;
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        /** 1 until next boot, 2 forever; not enforced. */
        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        /** Flags: 1 unmetered network, 2 any network, 4 charging; not enforced. */
        public Builder setConstraints(int... constraints) {
            return this;
        }

        public Job build() {
            // Only a missing service or an empty tag is rejected, and with
            // IllegalArgumentException, while the library's validator throws its own
            // ValidationException.
            if (service == null || tag == null || tag.isEmpty()) {
                throw new IllegalArgumentException("A job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
