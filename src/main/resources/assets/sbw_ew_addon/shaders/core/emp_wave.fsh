#version 150

uniform vec4 ColorModulator;
uniform float GameTime;
uniform float WaveProgress;

in vec2 texCoord0;
in vec4 vertexColor;
out vec4 fragColor;

void main() {
    float d = length(texCoord0 - 0.5) * 2.0;
    float t = (d - WaveProgress) * 12.0;
    float ring = exp(-t * t);
    vec3 col = mix(vec3(0.4, 0.7, 1.0), vec3(1.0), ring * 0.5);
    float a = ring * (1.0 - clamp(WaveProgress, 0.0, 1.0));
    vec4 c = vec4(col, a) * vertexColor * ColorModulator;
    if (c.a < 0.01) discard;
    fragColor = c;
}
