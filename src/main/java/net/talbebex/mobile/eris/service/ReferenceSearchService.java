/*
 * Declares no methods, so implementing it adds no obligations.
 */
package net.talbebex.mobile.eris.service;

public interface ReferenceSearchService {
}
