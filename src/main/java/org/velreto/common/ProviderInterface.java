package org.velreto.common;

/**
 * <h3>ProviderInterface.java</h3>
 * HalfPipe services provider
 *
 **/
public interface ProviderInterface {

}
