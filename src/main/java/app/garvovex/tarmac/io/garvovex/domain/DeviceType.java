/*
 * Names the device kinds the code tells apart, with Unknown among them.
 */
package app.garvovex.tarmac.io.garvovex.domain;

public enum DeviceType
{
 CanNode,
 Transducer,
 Unknown
}
