#version 150

uniform vec4 ColorModulator;
uniform float GameTime;
uniform float PlumeIntensity;

in vec2 texCoord0;
in vec4 vertexColor;
out vec4 fragColor;

void main() {
    float across = 1.0 - abs(texCoord0.y * 2.0 - 1.0);
    float fade = 1.0 - texCoord0.x;
    float flick = 0.8 + 0.2 * sin(texCoord0.x * 30.0 - GameTime * 50.0);
    vec3 col = mix(vec3(1.0, 0.35, 0.05), vec3(1.0, 0.9, 0.6), across * fade);
    float a = clamp(across * across * fade * flick * PlumeIntensity, 0.0, 1.0);
    vec4 c = vec4(col, a) * vertexColor * ColorModulator;
    if (c.a < 0.01) discard;
    fragColor = c;
}
