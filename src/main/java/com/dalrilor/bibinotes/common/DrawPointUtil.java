/*
 * Turns pen track points into stroke geometry. DoAllScaleInter walks each package's points three
 * at a time. Each window either copies raw points, when its first two points lie close together,
 * or is passed to DoScaleInter, which samples a quadratic Bezier curve and its pressure.
 * last_press carries the final pressure of one window into the next. lines_to_trangle turns a
 * sampled PointDoInter sequence into a ribbon of triangle pairs whose half-width follows pressure,
 * and it can join onto the previous ribbon's last triangle. DoInter repeats the Bezier sampling
 * for PointData input. Every method is static and shares no state.
 */
package com.dalrilor.bibinotes.common;

import android.util.Log;

import com.dalrilor.bibinotes.model.PacageData;
import com.dalrilor.bibinotes.model.PointData;
import com.dalrilor.bibinotes.model.PointDoInter;
import com.dalrilor.bibinotes.model.TrackPoint;
import com.dalrilor.bibinotes.model.Triangle;

import java.util.ArrayList;
import java.util.List;

public class DrawPointUtil {
    /**
     * The press argument is ignored, so every call returns the same constant width.
     */
    public static float getpenwidth_width(float press) {
        return Constants.StrokeWidth;
    }


    public static float getline_width(float press, float scale) {
        float res;

        // Width is linear in pressure: press 159 with scale 2 gives (159 - 31) / 128 * 2 = 2, and
        // any press below 31 gives a negative result.
        res = (press - 31) / (128) * scale ;
        return res;
    }

    /*
     * 将点序列转换为三角形序列, 每两个相邻点之间生成两个三角形组成的四边形
     * */
    public static ArrayList<Triangle> lines_to_trangle(ArrayList<PointDoInter> points, double scale, Triangle last_triangle) {
        // Each point after the first adds two triangles covering the quad between the previous
        // edge pair and its own, so n points give 2 * (n - 1) triangles.
        ArrayList<Triangle> list = new ArrayList<>(); //三角形序列

        //对每个点寻找与点之间处于两个点线垂直距离为宽度的两个点
        int n = points.size();
        // Returns null, not an empty list, so callers must check for it.
        if (n < 2)
            return null;

        //第一个点绘制
        float first_v_x = points.get(1).getX() - points.get(0).getX();
        float first_v_y = points.get(1).getY() - points.get(0).getY();

        // When the first two points coincide, a length of 1 avoids dividing by zero, so both
        // offsets become zero and both edge points sit on point 0.
        float first_v_size = (float) Math.sqrt(first_v_x * first_v_x + first_v_y * first_v_y);
        if (first_v_size == 0) {
            first_v_size = 1;
        }

        // Half-width from pressure: press 245 with scale 1 gives (245 - 31) / 214 * 1 * 10 = 10. A
        // press below 31 makes it negative, which swaps the left and right sides.
        float width = (points.get(0).getPress() - 31) / 214 * (float) scale * 10;
        float press = points.get(0).getPress();

        // The offset (-delta_sin, delta_cos) is the unit direction turned a quarter turn and
        // scaled by width. Direction (3, 4) with width 10 gives delta_sin 8 and delta_cos 6, so
        // left = p0 + (-8, 6) and right = p0 + (8, -6).
        float delta_sin = first_v_y / first_v_size * width;
        float delta_cos = first_v_x / first_v_size * width;
        Log.d("getline_width ",
                " getline_width)))))))))))))))))  " + width + "  Press " + press + " sina  " + delta_sin + "  cosa " + delta_cos);
        float last_left_x = points.get(0).getX() - delta_sin;
        float last_left_y = points.get(0).getY() + delta_cos;

        float last_right_x = points.get(0).getX() + delta_sin;
        float last_right_y = points.get(0).getY() - delta_cos;

        // 与上一段的三角形衔接
        if (last_triangle != null) {
            // Vertices 0 and 2 are read as the left and right edge points, matching the second
            // triangle built in the loop, which passes the new left point first and the new right
            // point last.
            last_left_x = last_triangle.x[0];
            last_left_y = last_triangle.y[0];

            last_right_x = last_triangle.x[2];
            last_right_y = last_triangle.y[2];
        }
        // prev_v holds the last usable direction, for points whose own direction has zero length.
        float prev_v_x = first_v_x;
        float prev_v_y = first_v_y;
        for (int i = 1; i < n; i++) {

            // An interior point takes its direction from p[i+1] - p[i-1], which smooths the edge
            // at corners. The last point uses p[i] - p[i-1].
            float v_x = 0;
            float v_y = 0;
            //末点使用与前一点的方向, 其余点使用前后两点的方向
            if (n - 1 == i) {
                v_x = points.get(i).getX() - (points.get(i - 1).getX());
                v_y = points.get(i).getY() - (points.get(i - 1).getY());
            } else {
                v_x = points.get(i + 1).getX() - (points.get(i - 1).getX());
                v_y = points.get(i + 1).getY() - (points.get(i - 1).getY());
            }

            float v_size = (float) Math.sqrt(v_x * v_x + v_y * v_y);
            // A zero-length direction reuses the previous direction.
            if (v_size == 0) {
                v_x = prev_v_x;
                v_y = prev_v_y;
                v_size = (float) Math.sqrt(v_x * v_x + v_y * v_y);
            }
            // This is still zero only when every direction so far was zero. The offsets then
            // collapse onto the point.
            if (v_size == 0) {
                v_size = 1;
            }
            prev_v_x = v_x;
            prev_v_y = v_y;

            // Each point gets its own width, so the ribbon tapers between points of different
            // pressure.
            float width_2 = (points.get(i).getPress() - 31) / 214 * (float) scale * 10;
            float delta_sin_2 = v_y / v_size * width_2;
            float delta_cos_2 = v_x / v_size * width_2;

            float left_x_2 = points.get(i).getX() - delta_sin_2;
            float left_y_2 = points.get(i).getY() + delta_cos_2;

            float right_x_2 = points.get(i).getX() + delta_sin_2;
            float right_y_2 = points.get(i).getY() - delta_cos_2;

            //三角形组合成矩形
            list.add(new Triangle(last_left_x, last_left_y, last_right_x, last_right_y, left_x_2, left_y_2));
            // The assignments inside the argument list move the edge pair forward for the next
            // step. Arguments are evaluated left to right, so the old right point is passed as the
            // middle vertex before the last two arguments overwrite it.
            list.add(new Triangle(last_left_x = left_x_2, last_left_y = left_y_2, last_right_x, last_right_y, last_right_x = right_x_2, last_right_y = right_y_2));

        }

        return list;
    }

    public static List<PointDoInter> DoScaleInter(TrackPoint[] datas, int divide, boolean isLast, float last_press) {
        // datas needs at least three points, and divide sets the number of steps from t = 0 to t =
        // 1.
        float click_x= datas[1].getReal_x();
        float click_y= datas[1].getReal_y();

        float press1= datas[0].getPressure();
        float press2= datas[1].getPressure();
        float press3= datas[2].getPressure();

        // -1 means no carried pressure. Otherwise the window starts at the previous window's final
        // pressure, so pressure does not jump between windows.
        if (last_press!=-1){
            press1 = last_press;
        }
        float x12i, y12i, x13i, y13i;
        float shiftx;
        float shifty;
        // 求d1x1 d1x3 的单位向量
        x12i = datas[0].getReal_x() - datas[1].getReal_x();
        x13i = datas[2].getReal_x() - datas[1].getReal_x();

        y12i = datas[0].getReal_y() - datas[1].getReal_y();
        y13i = datas[2].getReal_y() - datas[1].getReal_y();
        float len1 = (float) Math.sqrt(x12i * x12i + y12i * y12i);
        float len2 = (float) Math.sqrt(x13i * x13i + y13i * y13i);

        // 贝塞尔控制点
        shiftx = datas[1].getReal_x();
        shifty = datas[1].getReal_y();
        if(len1>0&&len2>0) {
            // The control point is pushed from P1 against the sum of the unit vectors toward P0
            // and P2, scaled by the geometric mean of the arm lengths. For P0 (0,0), P1 (1,1) and
            // P2 (2,0) it is (1,2), and B(0.5) = 0.25*P0 + 0.5*C + 0.25*P2 = (1,1), which is P1
            // itself.
            shiftx = datas[1].getReal_x() - (float) Math.sqrt(len1 * len2) * (x12i / len1 + x13i / len2) / 2;
            shifty = datas[1].getReal_y() - (float) Math.sqrt(len1 * len2) * (y12i / len1 + y13i / len2) / 2;
        }

        //按缩放比例 计算处理后的坐标点
        List<PointDoInter> ls2 = new ArrayList<>();

        // A window that is not the last stops near P1, and the next window carries on from there.
        if(!isLast) {
            // 构造点（px1, py1）
            int px1 = datas[0].getPoint().x;
            int py1 = datas[0].getPoint().y;

            float lastlen;
            // lastlen starts as the squared distance from P0 to P2, so the first sample always
            // counts as closer.
            lastlen = (datas[0].getReal_x() - datas[2].getReal_x()) * (datas[0].getReal_x() - datas[2].getReal_x()) +
                    (datas[0].getReal_y() - datas[2].getReal_y()) * (datas[0].getReal_y() - datas[2].getReal_y());

            //缩放处理 求绝对点 t从0到1
            for (int i = 0; i <= divide; i++) {
                float t = (float) i / divide;
                // 求B函数值 p0(1-t)^2+p1*2t(1-t)+p2t^2

                float x = (1 - t) * (1 - t) * datas[0].getReal_x() + 2 * ((1 - t) * t) * shiftx + t * t * datas[2].getReal_x();
                float y = (1 - t) * (1 - t) * datas[0].getReal_y() + 2 * ((1 - t) * t) * shifty + t * t * datas[2].getReal_y();
                // Pressure uses the same Bezier weights as position.
                float z = (1 - t) * (1 - t) * press1+ 2 * ((1 - t) * t) * press2 + t * t * press3;

                // 与中间点的距离不再缩小时, 以中间点收尾
                float distance =(x - click_x) * (x - click_x) +
                        (y - click_y) * (y - click_y);
                // Samples are kept while their squared distance to P1 keeps falling. In the
                // example above with divide 4, the samples at t = 0, 0.25 and 0.5 are kept. At t =
                // 0.75 the distance no longer falls, so (1,1) is replaced by P1 exactly, carrying
                // the pressure from t = 0.75.
                if(distance<lastlen){
                    ls2.add(new PointDoInter(x, y, z,true));
                    lastlen = distance;
                    continue;
                }
                if(ls2.size()>0){
                    ls2.remove(ls2.size()-1);
                }
                ls2.add(new PointDoInter(click_x, click_y, z,true));
                return ls2;
            }

            // This is reached only if the distance fell at every sample up to t = 1.
            return ls2;
        }
        else{
            // 构造点（px1, py1）
            int px1 = datas[0].getPoint().x;
            int py1 = datas[0].getPoint().y;
            //缩放处理 求绝对点 t从0到1
            for (int i = 0; i <= divide; i++) {
                float t = (float) i / divide;

                // 求B函数值 p0(1-t)^2+p1*2t(1-t)+p2t^2

                float x = ((1 - t) * (1 - t) * datas[0].getReal_x() + 2 * ((1 - t) * t) * shiftx + t * t * datas[2].getReal_x());
                float y = ((1 - t) * (1 - t) * datas[0].getReal_y() + 2 * ((1 - t) * t) * shifty + t * t * datas[2].getReal_y());
                float z = ((1 - t) * (1 - t) * press1 + 2 * ((1 - t) * t) * press2 + t * t * press3);

                PointDoInter p = new PointDoInter(x, y, z,true);

                ls2.add(p);

            }
            return ls2;
        }
    }

    /**
     * Returns one list per package. A package with fewer than three points gives an empty list.
     */
    public static List<List<PointDoInter>> DoAllScaleInter(List<PacageData> packlist) {
        List<List<PointDoInter>> ls = new ArrayList<>();

        // 处理每一个包裹
        for (int i = 0; i < packlist.size(); i++) {
            List<PointDoInter> ls_pack = new ArrayList<>();

            List<TrackPoint> plist=packlist.get(i).getPlist();

            // The carried pressure resets at each package boundary.
            float last_press = -1;
            // 遍历所有点
            for (int d=2;d<plist.size();d++) {
                TrackPoint []datas = new TrackPoint[3];

                datas[0] = plist.get(d - 2);
                datas[1] = plist.get(d - 1);
                datas[2] = plist.get(d);

                boolean islast=false;
                if(d==plist.size()-1){
                    islast=true;
                }

                float x12i, y12i;
                double len1;
                // 前两点之间的距离
                x12i = datas[0].getReal_x() - datas[1].getReal_x();

                y12i = datas[0].getReal_y() - datas[1].getReal_y();
                len1 = Math.sqrt(x12i * x12i + y12i * y12i);

                // The step count depends only on the first arm: len1 3.2 gives (int)(6.4 + 0.5) =
                // 6.
                int num = (int)(len1*2+0.5);

                int count=2;

                //跳过坐标为原点的无效点
                if((datas[0].getReal_x()==0&&datas[0].getReal_y()==0)||
                        (datas[1].getReal_x()==0&&datas[1].getReal_y()==0)||(datas[2].getReal_x()==0&&datas[2].getReal_y()==0)){
                    // A window holding any point at (0,0) adds nothing. If it is the last window,
                    // its trailing points are never added.
                    continue;
                }

                //点过于少,抓不出曲线
                if (len1<=count) {

                    // When the first arm is at most 2 long, P0 is copied raw, and only the last
                    // window also copies P1 and P2.
                    ls_pack.add(new PointDoInter(packlist.get(i).getPlist().get(d-2).getReal_x(), packlist.get(i).getPlist().get(d-2).getReal_y(), packlist.get(i).getPlist().get(d-2).getPressure(),islast));
                    if (islast) {
                        ls_pack.add(new PointDoInter(datas[1].getReal_x(), datas[1].getReal_y(), datas[1].getPressure(), true));
                        ls_pack.add(new PointDoInter(datas[2].getReal_x(), datas[2].getReal_y(), datas[2].getPressure(), true));
                    }
                    // The final point added in each window is flagged as a segment end.
                    ls_pack.get(ls_pack.size()-1).setIslast(true);
                    // Resetting the carried pressure makes the next curve start from its own first
                    // pressure.
                    last_press = -1;
                }
                else {
                    List<PointDoInter> list_to_draw = DoScaleInter(datas, num, islast,last_press);

                    ls_pack.addAll(list_to_draw);
                    // For a window that is not the last, this is P1 carrying the pressure at its
                    // stopping t.
                    last_press = ls_pack.get(ls_pack.size() - 1).getPress();
                    ls_pack.get(ls_pack.size() - 1).setIslast(true);
                }

            }
            ls.add(ls_pack);
        }

        return ls;
    }

    // 三点二次贝塞尔插值
    public static List<PointDoInter> DoInter(PointData[]datas, int divide, boolean islast,float last_press) {
        // This is the same sampling as DoScaleInter, applied to PointData. With equal coordinates,
        // pressures and arguments it gives the same points.
        List<PointDoInter> ls2 = new ArrayList<>();

        float click_x=datas[1].getReal_x();
        float click_y=datas[1].getReal_y();

        float press1= datas[0].getPress();
        float press2= datas[1].getPress();
        float press3= datas[2].getPress();

        float x12i, y12i, x13i, y13i;
        float shiftx;
        float shifty;
        float len1, len2;

        // 求d1x1 d1x3 的单位向量
        x12i = datas[0].getReal_x() - datas[1].getReal_x();
        x13i = datas[2].getReal_x() - datas[1].getReal_x();

        y12i = datas[0].getReal_y() - datas[1].getReal_y();
        y13i = datas[2].getReal_y() - datas[1].getReal_y();
        len1 = (float) Math.sqrt(x12i * x12i + y12i * y12i);
        len2 = (float) Math.sqrt(x13i * x13i + y13i * y13i);

        // 贝塞尔控制点
        shiftx = datas[1].getReal_x();
        shifty = datas[1].getReal_y();

        // If either arm has zero length, the control point stays at P1.
        if(len1>0&&len2>0) {
            shiftx = datas[1].getReal_x() - (float) Math.sqrt(len1 * len2) * (x12i / len1 + x13i / len2) / 2;
            shifty = datas[1].getReal_y() - (float) Math.sqrt(len1 * len2) * (y12i / len1 + y13i / len2) / 2;
        }

        if (last_press!=-1){
            press1 = last_press;
        }

        if(!islast)
        {
            //缩放处理 求绝对点 t从0到1
            // 构造点（px1, py1）
            int px1 = datas[0].x;
            int py1 = datas[0].y;
            float lastlen;
            lastlen = (datas[0].getReal_x() - datas[2].getReal_x()) * (datas[0].getReal_x() - datas[2].getReal_x()) +
                    (datas[0].getReal_y() - datas[2].getReal_y()) * (datas[0].getReal_y() - datas[2].getReal_y());
            float distance;
            for (int i = 0; i <= divide; i++) {
                float t = (float) i / divide;
                // 求B函数值 p0(1-t)^2+p1*2t(1-t)+p2t^2

                float x = (1 - t) * (1 - t) * datas[0].getReal_x() + 2 * ((1 - t) * t) * shiftx + t * t * datas[2].getReal_x();
                float y = (1 - t) * (1 - t) * datas[0].getReal_y() + 2 * ((1 - t) * t) * shifty + t * t * datas[2].getReal_y();
                float z = (1 - t) * (1 - t) * press1+ 2 * ((1 - t) * t) * press2 + t * t * press3;

                // 与中间点的距离不再缩小时, 以中间点收尾
                distance =(x - click_x) * (x - click_x) +
                        (y - click_y) * (y - click_y);
                if(distance<lastlen){
                    ls2.add(new PointDoInter(x, y, z,true));
                    lastlen = distance;
                    continue;
                }
                if(ls2.size()>0){
                    ls2.remove(ls2.size()-1);
                }
                ls2.add(new PointDoInter(click_x, click_y, z,true));
                return ls2;
            }

            return ls2;
        }
        else{
            for (int i = 0; i <= divide; i++) {
                float t = (float) i / divide;
                // 求B函数值 p0(1-t)^2+p1*2t(1-t)+p2t^2

                float x = (1 - t) * (1 - t) * datas[0].getReal_x() + 2 * ((1 - t) * t) * shiftx + t * t * datas[2].getReal_x();
                float y = (1 - t) * (1 - t) * datas[0].getReal_y() + 2 * ((1 - t) * t) * shifty + t * t * datas[2].getReal_y();
                float z = (1 - t) * (1 - t) * press1+ 2 * ((1 - t) * t) * press2 + t * t * press3;

                PointDoInter p = new PointDoInter(x, y, z,true);

                ls2.add(p);
            }
            return ls2;
        }
    }
}
