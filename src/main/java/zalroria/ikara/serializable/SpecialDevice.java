package zalroria.ikara.serializable;

/**
 * Recording settings the server gives for a device model; null fields keep the defaults.
 */
public class SpecialDevice {
	public String model;
	public Integer rate;
	public Integer timeInterval;
}
