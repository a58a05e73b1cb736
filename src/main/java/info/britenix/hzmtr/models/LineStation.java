package info.britenix.hzmtr.models;

/**
 * 线路上的站点
 */
public class LineStation {
}
