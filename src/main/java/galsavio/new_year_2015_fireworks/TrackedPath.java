/*
 * A Path that also records each moveTo and lineTo endpoint in call order, plus a width and height
 * the caller supplies. Curves and other drawing calls add no points.
 */
package galsavio.new_year_2015_fireworks;

import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;

class TrackedPath extends Path {
  private final ArrayList<Point> points;
  private int height;
  private int width;

  TrackedPath() {
    points = new ArrayList<>();
  }

  @Override
  public void close() {
    super.close();
  }

  @Override
  public void lineTo(float x, float y) {
    super.lineTo(x, y);
    // The int cast truncates toward zero, for example 12.9 becomes 12.
    points.add(new Point((int) x, (int) y));
  }

  @Override
  public void moveTo(float x, float y) {
    super.moveTo(x, y);
    points.add(new Point((int) x, (int) y));
  }

  void setOrigin(int x, int y) {

  }

  void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  ArrayList<Point> getPoints() {
    // Returns the live list, so points added later appear in it.
    return points;
  }

  int getWidth() {
    return width;
  }

  int getHeight() {
    return height;
  }
}
