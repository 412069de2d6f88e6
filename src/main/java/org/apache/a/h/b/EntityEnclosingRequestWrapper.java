package org.apache.a.h.b;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.impl.client.RequestWrapper;

/**
 * Wrapper class for an {@link HttpEntityEnclosingRequest} to help with
 * handling 'Expect: 100-continue' handshaking.
 */
@Deprecated
public final class EntityEnclosingRequestWrapper extends RequestWrapper implements HttpEntityEnclosingRequest {

    private HttpEntity entity;
    boolean consumed;

    /**
     * @param request  The request you wish to send
     * @throws org.apache.http.ProtocolException
     */
    public EntityEnclosingRequestWrapper(HttpEntityEnclosingRequest request)
        throws org.apache.http.ProtocolException {

        super(request);
        setEntity(request.getEntity());
    }

    @Override
    public final HttpEntity getEntity() {

        return this.entity;
    }

    /**
     * @param entity HttpEntity to wrap
     */
    @Override
    public final void setEntity(HttpEntity entity) {
        this.entity = entity != null ? new EntityWrapper(this, entity) : null;
        consumed = false;
    }

    @Override
    public final boolean expectContinue() {
        Header expectheader = getFirstHeader("Expect");
        return expectheader != null && "100-continue".equalsIgnoreCase(expectheader.getValue());

    }

    @Override
    public final boolean isRepeatable() {
        return entity == null || entity.isRepeatable() || !consumed;
    }

}
